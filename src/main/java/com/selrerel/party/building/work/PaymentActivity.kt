/*
 * Hosts two tabs built from menuNames, each showing a PaymentClassifyFragment that is created on
 * first selection and only shown again on later selections. Fragments are cached as soft
 * references keyed by tab id. initView first restores any fragments the FragmentManager still
 * holds into that cache by their menu_id argument, then selects the first tab. Each selection
 * hides all cached fragments and then shows or adds the chosen one, all in one transaction. On the
 * first visit a non-cancellable fee-rate notice is shown and the isFirst flag is cleared, and the
 * toolbar's right item opens PaymentPostActivity.
 */
package com.selrerel.party.building.work

import android.content.Intent
import android.os.Bundle
import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import com.selrerel.base.BaseActivity
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.util.setTabStyle
import com.selrerel.party.building.util.showWebDialog
import com.selrerel.party.building.work.fragment.PaymentClassifyFragment
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import com.selrerel.util.openPageAnim
import kotlinx.android.synthetic.main.activity_example.*
import java.lang.ref.SoftReference
import com.selrerel.util.restoreInto

/**
 * Function    : party fee payment, split into paid and unpaid tabs
 */
@PageLayout(R.layout.activity_example)
class PaymentActivity : BaseActivity(), TabLayout.OnTabSelectedListener, OnToolbarTwoClickListener {

    /**
     * Kept in the system_setting file rather than the main preference file; it defaults to true,
     * so the notice appears until this is set false.
     */
    private var isFirst : Boolean by Preference("system_setting", Preference.IS_FIRST_PAYMENT, true)

    val organiz_code : String by Preference(Preference.preferenceName, Preference.organiz_code, "")

    /**
     * Keys match the tab tags and the menu_id argument stored in each fragment's bundle.
     */
    private val fragments : MutableMap<Int, SoftReference<PaymentClassifyFragment>> = HashMap()
    /**
     * Insertion order decides tab order, so 109 becomes tab 0 and is the one selected first.
     */
    private val menuNames =  mutableMapOf(
            109 to "已缴纳",
            110 to "未缴纳"
    )

    override fun initData() {}

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, R.string.string_payment,
                toolbar_left, true, rightView = toolbar_menu_char,
                showRight = false, rightContent = "上传", listener = this)
    }

    override fun initView() {
        menuNames.forEach {  (key, value) ->
            tab_menu.addTab(tab_menu.newTab().setText(value).setTag(key))
            // The tab style is reapplied after each tab is added.
            tab_menu?.let {
                it.setTabStyle(55f)
            }
        }
        tab_menu.setBackgroundColor(resources.getColor(android.R.color.white))
        tab_menu.setSelectedTabIndicatorHeight(3)
        tab_menu.setTabTextColors(resources.getColor(R.color.text_33), resources.getColor(R.color.text_33))
        // Must run before the first selection so that showFragment reuses restored fragments
        // instead of adding duplicates.
        supportFragmentManager.restoreInto(fragments) { it.arguments!!.getInt("menu_id") }
        // Posted to run after the current layout pass; tab 0 is shown by calling onTabSelected
        // directly rather than through the listener.
        tab_menu.post { onTabSelected(tab_menu.getTabAt(0)) }
        tab_menu.addOnTabSelectedListener(this@PaymentActivity)

        if(isFirst){
            showWebDialog(msg = "<html>\n" +
                    "        <body>\n" +
                    "          <h4 style=\"text-indent: 2em;margin-top: 6px\">党费缴纳标准为：</h4>\n" +
                    "          <p style=\"text-indent: 2em;margin-top: 6px\">一、党员交纳党费的比例为:每月工资收入(税后在3000元以下(含3000元者,交纳月工资收入的0.5%;3000元以上至5000元(含5000元)者,交纳1%;5000元以上至10000元(含10000元)者,交纳1.5%;10000元以上者,交纳2%。</p>\n" +
                    "          <p style=\"text-indent: 2em;margin-top: 6px\">二、离退休干部、职工中的党员,每月以实际领取的离退休费总额或养老金总额为计算基数,5000元以下(含5000元)的按0.5%交纳党费,5000元以上的按1%交纳党费。</p>\n" +
                    "          <p style=\"text-indent: 2em;margin-top: 6px\">三、农民党员每月交纳党费0.2元-1元。学生党员、下岗失业的党员、依靠抚恤或救济生活的党员、领取当地最低生活保障金的党员,每月交纳党费0.2元。</p>\n" +
                    "          <h4 style=\"text-indent: 2em;margin-top: 12px\">最新中组部开始执行新的党费交纳标准：</h4>\n" +
                    "          <p style=\"text-indent: 2em;margin-top: 6px\">在职:税后月收入3000元(含3000元)以下者,交纳比例为0.5%;3000元-5000元(含5000元)者,交纳比例为1%;5000元-10000元(含10000元)者,交纳比例为1.5%;10000元以上者,交纳比例为2%。</p>\n" +
                    "          <h4 style=\"text-indent: 2em;margin-top: 6px\">离休人员：</h4>\n" +
                    "          <p style=\"text-indent: 2em;margin-top: 6px\">月实际领取离退休费总额或养老金总额5000元(含5000元)以下者,交纳比例为0.5%;5000元以上者,交纳比例为1%。</p>\n" +
                    "        </body>\n" +
                    "</html>", isCancel = false)
            // Cleared right after showing, so the notice appears only on the first visit.
            isFirst = false
        }
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * Tab tags are the Int keys from menuNames; any other tag type would fail the cast.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            showFragment(it.tag as Int)
        }
    }

    private fun showFragment(menuId: Int){
        val transaction= supportFragmentManager.beginTransaction()
        hideFragment(transaction)
        // A cached entry is shown again; when there is no entry, the elvis branch adds a new
        // fragment.
        fragments[menuId]?.let {
            transaction.show(it.get())
        }?:addFragment(menuId, transaction)
        transaction.commit()
    }

    private fun addFragment(menuId: Int, transaction: FragmentTransaction){
        val bundle = Bundle()
        bundle.putInt("menu_id", menuId)
        // 109 is the paid tab; the type also depends on the organisation code length
        val type_id = when(organiz_code.length){
            3 -> if(menuId == 109) 0 else 1
            else -> if(menuId == 109) 3 else 2
        }
        bundle.putInt("type_id", type_id)
        val fragment = PaymentClassifyFragment().apply { this.arguments = bundle }
        // Cached before the commit, so hideFragment on the next selection includes this fragment.
        fragments[menuId]  = SoftReference(fragment)
        transaction.add(R.id.tab_container, fragment).show(fragment)
    }

    private fun hideFragment(transaction: FragmentTransaction){
        // Hides every cached fragment, including the one about to be shown; the show call later in
        // the same transaction reveals it again.
        fragments.values.onEach {
            transaction.hide(it.get())
        }
    }

    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onRightClick() {
        // The right toolbar item opens the upload page.
        startActivity(Intent(getContext(), PaymentPostActivity::class.java))
        openPageAnim()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Drops the cached references as the page closes.
        fragments.clear()
        finish()
        closePageAnim()
    }
}
