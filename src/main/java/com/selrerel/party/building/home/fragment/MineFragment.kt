/*
 * Builds the "mine" screen from stored preferences and the login state. initView fills in the user
 * details, or the logged-out text, and connects every row. Rows that need an account go through
 * openAfterLogin, which runs open only inside mContext.isLogin's block. logout ends the IM
 * session, clears cached state and restarts at LoginActivity.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.im.helper.IMHelper
import com.selrerel.party.building.login.LoginActivity
import com.selrerel.party.building.manager.CacheManager
import com.selrerel.party.building.manager.cleanCache
import com.selrerel.party.building.manager.isLogin
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.mine.ChangePassActivity
import com.selrerel.party.building.mine.InstructionsActivity
import com.selrerel.party.building.mine.OpinionsActivity
import com.selrerel.party.building.mine.ParentOrganizActivity
import com.selrerel.util.openPageAnim
import kotlinx.android.synthetic.main.fragment_mine.*

/**
 * The "mine" tab: the signed-in user's name, duty and organisation, the pages of mine/ (parent
 * organisation, change password and feedback need a login; usage instructions do not), the cache
 * size (a tap clears it) and log out.
 */
@PageLayout(layoutRes = R.layout.fragment_mine)
class MineFragment : BaseFragment() {

    // The three profile fields are read through Preference delegates, each with "" when nothing is
    // stored.
    private val user_nick by Preference(Preference.preferenceName, Preference.USER_NICK, "")
    private val user_duty by Preference(Preference.preferenceName, Preference.USER_DUTY, "")
    private val organiz_name by Preference(Preference.preferenceName, Preference.organiz_name, "")

    override fun initData() = Unit

    override fun setToolbar(savedInstanceState: Bundle?) = Unit

    override fun initView() {
        // The login state is read only here, so the header shows whatever was true when initView
        // ran.
        if (isLogin()) {
            mine_name.text = user_nick
            mine_duty.text = user_duty
            mine_organiz.text = organiz_name
            mine_logout.visibility = View.VISIBLE
        } else {
            // mine_duty is not set in this branch, so it keeps the layout's text.
            mine_name.text = "未登录"
            mine_organiz.text = ""
            mine_logout.visibility = View.GONE
        }
        mine_parent_organiz.setOnClickListener { openAfterLogin(ParentOrganizActivity::class.java) }
        mine_change_pass.setOnClickListener { openAfterLogin(ChangePassActivity::class.java) }
        mine_opinions.setOnClickListener { openAfterLogin(OpinionsActivity::class.java) }
        mine_instructions.setOnClickListener { open(InstructionsActivity::class.java) }
        mine_logout.setOnClickListener { logout() }
        // The size is read once here and read again only after a clear.
        mine_cache_size.text = CacheManager.get().getTotalCacheSize()
        mine_cache.setOnClickListener {
            CacheManager.get().clearAllCache()
            // Read again after clearing, so the label shows the new total.
            mine_cache_size.text = CacheManager.get().getTotalCacheSize()
        }
    }

    private fun openAfterLogin(page: Class<*>) {
        // open is passed as the block that mContext.isLogin receives, rather than being called
        // directly.
        mContext.isLogin { open(page) }
    }

    // Starts the page as an activity and plays the open animation.
    private fun open(page: Class<*>) {
        startActivity(Intent(mContext, page))
        mContext.openPageAnim()
    }

    /**
     * Leaves the IM session, clears the stored session and opens login on a new task, so Back
     * cannot return to pages of the old session.
     */
    private fun logout() {
        IMHelper.getInstance().logout(true, null)
        // Runs before LoginActivity starts, so the stored session is cleared by the time login
        // opens.
        mContext.cleanCache()
        startActivity(Intent(mContext, LoginActivity::class.java)
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK))
        mContext.openPageAnim()
    }
}
