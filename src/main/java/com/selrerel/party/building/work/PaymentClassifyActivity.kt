/*
 * Shows a fee list by hosting a PaymentClassifyFragment inside the business_manager_container of
 * the shared activity_business_manager layout. initData copies "code", "title" and "menu_id" from
 * the starting intent into fields. setToolbar then titles the page from those fields, and initView
 * forwards the code and menu id, plus a fixed type_id, to the fragment as arguments. These methods
 * need initData to run before the other two.
 */
package com.selrerel.party.building.work

import android.os.Bundle
import com.selrerel.base.BaseActivity
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.work.fragment.PaymentClassifyFragment
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import kotlinx.android.synthetic.main.activity_business_manager.*

/**
 * 费用清单列表
 */
@PageLayout(R.layout.activity_business_manager)
class PaymentClassifyActivity : BaseActivity() {
    // Stays 0 when the intent has no "menu_id", and that 0 goes to the fragment unchanged.
    private var menuId = 0
    private lateinit var classifyCode: String
    private lateinit var classifyTitle: String

    override fun initData() {
        intent?.let {
            // Both "code" and "title" must be present, because assigning a missing extra to these
            // non-null lateinit fields throws.
            classifyCode = it.getStringExtra("code")
            classifyTitle = it.getStringExtra("title")
            menuId = it.getIntExtra("menu_id", 0)
        }
    }

    // Reads classifyTitle, so initData must already have assigned it, since reading an unassigned
    // lateinit throws.
    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(
            toolbar = toolbar,
            titleView = toolbar_title,
            title = classifyTitle,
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
        // A list restored by the fragment manager (after a recreation) is kept, not added again.
        if (supportFragmentManager.findFragmentById(R.id.business_manager_container) != null) return
        val fragment = PaymentClassifyFragment()
        val bundle = Bundle()
        bundle.putInt("menu_id", menuId)
        bundle.putString("code", classifyCode)
        // This is a constant, unlike the two intent values above.
        bundle.putInt("type_id", 3)
        fragment.arguments = bundle

        supportFragmentManager.beginTransaction()
            .add(R.id.business_manager_container, fragment)
            .commit()
    }

    // The toolbar's left button also calls this, so both back paths finish the page and run
    // closePageAnim.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
