/*
 * Shows the name of the user's parent organization. When the view is set up, it requests
 * ParentOrganiz with the stored token and writes row.organiz_name into the name text view. Errors
 * go to loginOutTime, and both the toolbar and the back key close the page through onBackPressed.
 */
package com.selrerel.party.building.mine

import android.os.Bundle
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ParentOrganiz
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import kotlinx.android.synthetic.main.activity_parent_organiz.*

@PageLayout(layoutRes = R.layout.activity_parent_organiz)
class ParentOrganizActivity : BaseActivity() {

    // Login token read from the preference store under USER_TOKEN and sent with the lookup.
    val user_token by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    override fun initData() {
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, R.string.string_parent_organiz, toolbar_left, true, listener = object : ToolbarClickAdapter() {
            override fun onLeftClick() {
                onBackPressed()
            }
        })
    }

    override fun initView() {
        ParentOrganiz.getParentOrganiz(getActivity(), user_token, object : ResultListener<ParentOrganiz> {
            override fun onSuccess(result: ParentOrganiz) {
                // row is nullable, so a reply without it leaves name null, and that null is
                // assigned to the text.
                val name = result.row?.organiz_name
                parent_organization_name.text = name
            }

            override fun onFailure(code: Int, info: String) {
                this@ParentOrganizActivity.loginOutTime(code, info)
            }
        })
    }

    override fun onBackPressed() {
        finish()
        closePageAnim()
    }
}
