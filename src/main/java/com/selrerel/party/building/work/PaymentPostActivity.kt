/*
 * Implements OnToolbarTwoClickListener and passes itself as the toolbar listener, so toolbar
 * clicks reach onLeftClick and onRightClick. The right view gets the text "上传", but showRight is
 * false. Both back paths end in onBackPressed.
 */
package com.selrerel.party.building.work

import android.os.Bundle
import com.selrerel.base.BaseActivity
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import kotlinx.android.synthetic.main.activity_payment_post.*

/**
 * 缴费提交页
 */
@PageLayout(R.layout.activity_payment_post)
class PaymentPostActivity : BaseActivity(), OnToolbarTwoClickListener {
    override fun initData() {
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(
            toolbar = toolbar,
            titleView = toolbar_title,
            title = intent.getStringExtra("title"),
            leftView = toolbar_left,
            showLeft = true,
            rightView = toolbar_menu_char,
            showRight = false,
            rightContent = "上传",
            listener = this
        )
    }

    override fun initView() {
    }

    // The back arrow reuses onBackPressed, so it exits the same way as the system back key.
    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onRightClick() {
    }

    // Calls finish and then closePageAnim, in that order.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
