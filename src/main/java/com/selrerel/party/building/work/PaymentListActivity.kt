/*
 * Shows a payment list page that only sets up a toolbar, titled from the intent's "title" extra,
 * with a back button. initData and initView leave the activity_payment_list layout as it is
 * inflated.
 */
package com.selrerel.party.building.work

import android.os.Bundle
import com.selrerel.base.BaseActivity
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import kotlinx.android.synthetic.main.activity_payment_list.*

/**
 * 缴费列表页
 */
@PageLayout(R.layout.activity_payment_list)
class PaymentListActivity : BaseActivity() {
    override fun initData() {
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(
            toolbar = toolbar,
            titleView = toolbar_title,
            title = intent.getStringExtra("title"),
            leftView = toolbar_left,
            showLeft = true,
            listener = object : ToolbarClickAdapter() {
                override fun onLeftClick() {
                    onBackPressed()
                }
            }
        )
    }

    override fun initView() {
    }

    // Both the system back key and the toolbar's left button end here, finishing the page and then
    // running closePageAnim.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
