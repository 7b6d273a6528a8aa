/*
 * Loads the organization list for the code passed in the fragment arguments and shows it in a
 * RecyclerView whose header displays the result's count. initData has to run before initView,
 * because initView starts the request and the request reads organiz_code. The first successful
 * response builds the adapter and header. Later responses only swap the rows and redraw them. A
 * failure shows the error view, and its retry action sends the same request again.
 */
package com.selrerel.party.building.work.fragment

import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.OrganizeList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.adapter.OrganizeInfoAdapter
import kotlinx.android.synthetic.main.fragment_organize_info.*

@PageLayout(layoutRes = R.layout.fragment_organize_info)
class OrganizeInfoFragment : BaseFragment(), OrganizeInfoAdapter.OnItemClickListener {

    // Read through the Preference delegate; an empty string is returned when no token is stored.
    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    // Only initData assigns this. Reading it before a value is set throws
    // UninitializedPropertyAccessException.
    private lateinit var organiz_code: String
    // Stays null until the first successful load, and that null check chooses between building the
    // adapter and refreshing it.
    private var organizeInfoAdapter: OrganizeInfoAdapter? = null

    override fun initData() {
        arguments?.apply {
            organiz_code = getString("organiz_code")
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        getOrganizeList()
    }

    private fun getOrganizeList() {
        OrganizeList.getOrganizeList(mContext, user_token, organiz_code, object : ResultListener<OrganizeList> {
            override fun onSuccess(result: OrganizeList) {
                if (organizeInfoAdapter == null) {
                    // Inflated with the RecyclerView as parent but not attached, so the header
                    // gets that parent's layout params and the adapter decides where it goes.
                    val headerView = LayoutInflater.from(mContext).inflate(R.layout.header_work_info, list_recycler, false)
                    headerView.findViewById<AppCompatTextView>(R.id.header_organize_info_total).text = "支部数量：${result.myCount}"

                    organizeInfoAdapter = OrganizeInfoAdapter(result.row, headerView)
                    organizeInfoAdapter?.setListener(this@OrganizeInfoFragment)
                    list_recycler?.adapter = organizeInfoAdapter
                } else {
                    // Only the rows are replaced here, because the header and the listener were
                    // set up on the first load.
                    organizeInfoAdapter?.data = result.row
                    organizeInfoAdapter?.notifyDataSetChanged()
                }
            }

            override fun onFailure(code: Int, info: String) {
                // Safe call because the response may arrive after the view is gone; the retry
                // lambda calls getOrganizeList again.
                load_error?.also {
                    it.showError(code, info, false) { getOrganizeList() }
                }
            }
        })
    }
}
