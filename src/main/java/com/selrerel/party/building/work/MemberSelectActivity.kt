/*
 * Lets the user pick recipients for a titled message and send it, with one tab per entry of menu
 * and one MemberSelectFragment per tab. initData reads title, content and transmit_id from the
 * launching intent, and initView builds the tabs. Selecting a tab records its tag in sortType and
 * shows that tab's fragment. Searches and the send button both act on the fragment stored under
 * sortType. A successful send posts a DraftList.DraftItem on RxBus before closing the page.
 */
package com.selrerel.party.building.work

import android.support.design.widget.TabLayout
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.os.Bundle
import android.view.KeyEvent
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import com.selrerel.RxBus
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.DraftList
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.util.setTabStyle
import com.selrerel.party.building.work.fragment.MemberSelectFragment
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import com.selrerel.util.topToast
import java.lang.ref.SoftReference
import com.selrerel.util.restoreInto

@PageLayout(R.layout.activity_member_select)
class MemberSelectActivity : BaseActivity(),
        TabLayout.OnTabSelectedListener,
        TextView.OnEditorActionListener {

    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    /**
     * Tag of the selected tab. It stays 0 until the first onTabSelected, and no fragment is ever
     * stored under 0.
     */
    private var sortType = 0
    private var transmitId = 0
    private lateinit var title: String
    private lateinit var content: String

    private val fragments: MutableMap<Int, SoftReference<MemberSelectFragment>> = HashMap()

    /**
     * Keys become both tab tags and fragment keys, so the single entry gives tab tag 1 and
     * sortType 1.
     */
    private val menu = mapOf(1 to "单位名称")

    /**
     * Last trimmed search text; newFragment copies it into a new fragment's arguments.
     */
    private var search = ""

    override fun initData() {
        intent?.run {
            title = getStringExtra("title")
            content = getStringExtra("content")
            transmitId = getIntExtra("transmit_id", 0)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(
                findViewById(R.id.toolbar),
                findViewById(R.id.toolbar_title),
                R.string.string_down_up,
                findViewById(R.id.toolbar_left),
                true,
                listener = object : ToolbarClickAdapter() {
                    override fun onLeftClick() = onBackPressed()
                }
        )
    }

    override fun initView() {
        // The lambda reads back the sort_type argument that newFragment writes, so both must use
        // the same key.
        supportFragmentManager.restoreInto(fragments) { it.arguments!!.getInt("sort_type") }
        menu.forEach {
            findViewById<TabLayout>(R.id.member_select_menu)
                    .addTab(
                            findViewById<TabLayout>(R.id.member_select_menu)
                                    .newTab()
                                    .setText(it.value)
                                    .setTag(it.key)
                    )
            // Runs once per tab added; the argument evaluates to 37f.
            findViewById<TabLayout>(R.id.member_select_menu)?.run { setTabStyle(10f + 3 * 9) }
        }
        // Adding the first tab selects it before this activity is registered as listener, so no
        // callback fires. The posted call shows the first tab's fragment on a later pass of the
        // message loop.
        findViewById<TabLayout>(R.id.member_select_menu).run {
            post {
                onTabSelected(getTabAt(0))
            }
        }
        findViewById<TabLayout>(R.id.member_select_menu).addOnTabSelectedListener(this)
        findViewById<AppCompatEditText>(R.id.member_select_search).setOnEditorActionListener(this)
        findViewById<AppCompatButton>(R.id.member_select_send).setOnClickListener { publish() }
        findViewById<AppCompatImageView>(R.id.member_select_search_btn).setOnClickListener {
            search = findViewById<AppCompatEditText>(R.id.member_select_search).text.trim().toString()
            fragments[sortType]?.get()?.getMemberList(search)
        }
    }

    private fun publish() {
        // With no fragment for the current tab there is no selection to send, so a toast is shown
        // and nothing is published.
        if (fragments[sortType]?.get() == null) {
            topToast("请选择收件人")
            return
        }
        val memberIds = fragments[sortType]?.get()?.select_list
        if (memberIds?.size!! <= 0) {
            return
        }
        // Joins the ids with commas and drops the trailing one: selections 3 and 7 build "3,7,"
        // which becomes "3,7".
        val ids = StringBuilder()
        memberIds?.forEach {
            ids.append(it).append(",")
        }
        Operate.publishDownUp(
                context,
                user_token,
                title,
                content,
                ids.deleteCharAt(ids.lastIndex).toString(),
                transmitId,
                object : ResultListener<Operate> {
                    override fun onSuccess(result: Operate) {
                        this@MemberSelectActivity.topToast(result.msg)
                        RxBus.getInstance().post(DraftList.DraftItem(true))
                        onBackPressed()
                    }

                    override fun onFailure(code: Int, info: String) {
                        context.loginOutTime(code, info)
                    }
                }
        )
    }

    override fun onTabUnselected(tab: TabLayout.Tab?) {
    }

    override fun onTabReselected(tab: TabLayout.Tab?) {
    }

    /**
     * Null tabs are ignored. The cast to Int holds because initView tags each tab with an Int menu
     * key.
     */
    override fun onTabSelected(tab: TabLayout.Tab?) {
        tab?.let {
            sortType = it.tag as Int
            showFragment(sortType)
        }
    }

    /**
     * Hides every tracked fragment, then shows the stored one for menuId or adds a new one, all in
     * one committed transaction, so only the chosen tab's fragment is left visible.
     */
    private fun showFragment(menuId: Int) {
        val ft = supportFragmentManager.beginTransaction()
        hideFragment(ft)
        val fragment = fragments[menuId]
        fragment?.run { ft.show(this.get()) } ?: newFragment(menuId, ft)
        ft.commit()
    }

    /**
     * Passes menuId and the current search text as arguments, and stores the fragment before
     * adding it so later lookups find it.
     */
    private fun newFragment(menuId: Int, ft: FragmentTransaction) {
        val args = Bundle()
        args.putInt("sort_type", menuId)
        args.putString("search", search)
        val f = MemberSelectFragment().apply {
            arguments = args
        }
        fragments[menuId] = SoftReference(f)
        ft.add(R.id.member_select_container, f).show(f)
    }

    private fun hideFragment(ft: FragmentTransaction) {
        fragments.values.forEach { ft.hide(it.get()) }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        fragments.clear()
        finish()
        closePageAnim()
    }

    /**
     * Handles only the keyboard search action: it stores the trimmed text and asks the current
     * tab's fragment to reload. Returning false leaves every other action to default handling.
     */
    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        if (actionId == EditorInfo.IME_ACTION_SEARCH
        ) {
            search = findViewById<AppCompatEditText>(R.id.member_select_search).text.trim().toString()
            fragments[sortType]?.get()?.getMemberList(search)
            return true
        }
        return false
    }

}
