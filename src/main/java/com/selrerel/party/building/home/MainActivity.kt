/*
 * Runs the app's main screen. It registers the push services, and it turns IM logout extras in the
 * launching intent into either a trip to the login screen or a blocking logout dialog. It also
 * switches the bottom-tab fragments. A tab change goes from the RadioGroup listener through
 * showFragment, which hides every cached fragment, shows the cached one for the checked id or
 * creates and adds it, and then retitles the toolbar. The fragments map is the shared state: it is
 * keyed by radio button id, filled by addFragment and by initView after recreation, and read by
 * hideAllFragments and by tab re-clicks. Which fragment and label each tab gets depends on
 * isLogin() at the time of each call.
 */
package com.selrerel.party.building.home

import android.content.Intent
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v4.app.NotificationManagerCompat
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import android.util.Log
import android.widget.FrameLayout
import android.widget.RadioButton
import android.widget.RadioGroup

import com.selrerel.base.BaseActivity
import com.selrerel.base.BaseFragment
import com.selrerel.annotation.Enabled
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.util.ScreenAdapter
import com.selrerel.util.setupToolbar
import com.selrerel.util.openPageAnim
import com.selrerel.util.topToast
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.UpApp
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.fragment.HomeFragment
import com.selrerel.party.building.home.fragment.MineFragment
import com.selrerel.party.building.home.fragment.WebFragment
import com.selrerel.party.building.home.fragment.WorkFragment
import com.selrerel.party.building.im.helper.IMHelper
import com.selrerel.party.building.login.LoginActivity
import com.selrerel.party.building.manager.isLogin
import com.selrerel.party.building.manager.toSetNotice
import com.selrerel.party.building.manager.cleanCache
import com.selrerel.party.building.manager.VersionManager
import com.selrerel.party.building.manager.service.GIntentService
import com.selrerel.party.building.manager.service.GPushService
import com.selrerel.party.building.massage.MassageActivity
import com.selrerel.party.building.massage.SearchActivity
import com.selrerel.party.building.util.OnDialogClickListener
import com.selrerel.party.building.util.getAppVersion
import com.selrerel.party.building.util.setDrawableTop
import com.selrerel.party.building.util.showSingleDialog
import com.hyphenate.EMMessageListener
import com.hyphenate.chat.EMMessage
import com.hyphenate.chat.EMClient
import com.igexin.sdk.PushManager

@PageLayout(layoutRes = R.layout.activity_main)
@Enabled(enabled = true)
class MainActivity : BaseActivity(), RadioGroup.OnCheckedChangeListener, OnToolbarTwoClickListener {
    /**
     * 是否显示重复登陆提示
     */
    private var isExceptionDialogShow = false
    /**
     * The builder is kept between calls, so showExceptionDialog reuses it. A non-null builder also
     * tells onDestroy that the dialog may still be up; the OK button sets it back to null.
     */
    private var conflictBuilder: AlertDialog.Builder? = null
    private var conflictDialog: AlertDialog? = null

    //用于记录第一次返回键按下的系统时间值
    private var currTime: Long = 0

    /**
     * One instance for the activity's lifetime, so the same object is passed to addMessageListener
     * in onResume and to removeMessageListener in onStop.
     */
    private var messageListener: EMMessageListener = MessageListener()
    /**
     * Becomes true once a logout dialog has actually been shown. It is saved in
     * onSaveInstanceState under the same key that initData checks as an intent extra.
     */
    var isConflict = false

    override fun initData() {
        // Push registration runs before the login check, so it happens for logged-out users too.
        PushManager.getInstance().registerPushIntentService(applicationContext, GIntentService::class.java)
        PushManager.getInstance().initialize(getContext(), GPushService::class.java)

        if (isLogin()) {
            // On a logged-in start, any of these three extras logs out of IM and goes to login.
            // The return skips both handleIntent and checkNotice.
            if (intent != null && (intent.getBooleanExtra("account_removed", false) || intent.getBooleanExtra("kicked_by_change_password", false) || intent.getBooleanExtra("kicked_by_another_device", false))) {
                IMHelper.getInstance().logout(false, null)
                finish()
                startActivity(Intent(this, LoginActivity::class.java))
                return
            }
            // Unlike the branch above, this goes to login without calling IMHelper logout.
            if (intent != null && intent.getBooleanExtra("isConflict", false)) {
                finish()
                startActivity(Intent(this, LoginActivity::class.java))
                return
            }

            // Here handleIntent runs only when logged in; onNewIntent calls it without that check.
            handleIntent(intent)
        }
        checkNotice()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        outState.putBoolean("isConflict", isConflict)
        super.onSaveInstanceState(outState)
    }

    /**
     * The message button gets isLogin() as its flag and the search button gets true. This activity
     * receives their clicks as onLeftClick and onRightClick.
     */
    override fun setToolbar(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(
                toolbar,
                findViewById(R.id.toolbar_title),
                R.string.app_name,
                findViewById(R.id.toolbar_news),
                isLogin(),
                R.drawable.icon_home_message,
                findViewById(R.id.toolbar_search),
                true,
                R.drawable.icon_home_search,
                false, this)
    }

    override fun initView() {
        // After a rotation the fragment manager has brought the old fragments back: cache them, so
        // they are hidden and reused rather than added again.
        supportFragmentManager.fragments.forEach { f ->
            f.tag?.toIntOrNull()?.let { fragments[it] = f as BaseFragment }
        }
        // The listener is set before either check() below, so that check fires onCheckedChanged
        // and the first tab is built through showFragment.
        findViewById<RadioGroup>(R.id.bottom_nav).setOnCheckedChangeListener(this)

        checkUpdate()
        // Button ids stay fixed while their roles swap. When logged in, the stats button is the
        // home tab and the work button is the work table. When logged out, the work button is the
        // home tab and the stats button shows stats. addFragment and updateToolbarTitle branch on
        // isLogin() in the same way.
        if (isLogin()) {
            findViewById<RadioGroup>(R.id.bottom_nav).check(R.id.bottom_nav_stats)
            findViewById<RadioButton>(R.id.bottom_nav_work).text = getString(R.string.string_work_table)
            findViewById<RadioButton>(R.id.bottom_nav_work).setDrawableTop(R.drawable.selector_bottom_nav_work_img)
            findViewById<RadioButton>(R.id.bottom_nav_stats).text = getString(R.string.string_home)
            findViewById<RadioButton>(R.id.bottom_nav_stats).setDrawableTop(R.drawable.selector_bottom_nav_home_img)
            // The re-click handler goes on whichever button hosts a HomeFragment in that login
            // state.
            bindTabClick(findViewById(R.id.bottom_nav_stats))
        } else {
            findViewById<RadioGroup>(R.id.bottom_nav).check(R.id.bottom_nav_work)
            bindTabClick(findViewById(R.id.bottom_nav_work))
            findViewById<RadioButton>(R.id.bottom_nav_work).text = "首页"
            findViewById<RadioButton>(R.id.bottom_nav_work).setDrawableTop(R.drawable.tab_bar_home)
            findViewById<RadioButton>(R.id.bottom_nav_stats).text = getString(R.string.string_stats)
            findViewById<RadioButton>(R.id.bottom_nav_stats).setDrawableTop(R.drawable.selector_bottom_nav_stats_img)
        }
    }

    /**
     * Clicking an already checked button fires no check change in RadioGroup. This click listener
     * covers that case by calling showRecommendFragment on the cached fragment; if nothing is
     * cached yet, it does nothing.
     */
    private fun bindTabClick(button: RadioButton) {
        button.setOnClickListener {
            if (button.isChecked) {
                val fragment = fragments[button.id]
                if (fragment != null) {
                    (fragment as HomeFragment).showRecommendFragment()
                }
            }
        }
    }

    override fun onLeftClick() {
        // Messages open only through the isLogin block, while onRightClick opens search with no
        // such gate.
        this.isLogin {
            startActivity(Intent(getContext(), MassageActivity::class.java))
            this@MainActivity.openPageAnim()
        }
    }

    override fun onRightClick() {
        startActivity(Intent(getContext(), SearchActivity::class.java))
        this@MainActivity.openPageAnim()
    }

    override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
        showFragment(checkedId)
    }

    /**
     * Example: moving from work to stats hides both cached fragments in one transaction and then
     * shows the stats one. If that fragment is a WebFragment (the logged-out case), it is
     * refreshed every time it is shown again, but not when it is first added.
     */
    private fun showFragment(checkedId: Int) {
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        hideAllFragments(fragmentTransaction)

        val currentFragment = fragments[checkedId]
        if (currentFragment != null) {
            fragmentTransaction.show(currentFragment)
            if (checkedId == R.id.bottom_nav_stats && currentFragment is WebFragment) {
                currentFragment.refresh()
            }
        } else {

            addFragment(checkedId, fragmentTransaction)
        }

        // The title is updated after commit; it reads only checkedId and login state, not the
        // fragment.
        fragmentTransaction.commit()
        updateToolbarTitle(checkedId)
    }

    /**
     * Example: the stats tab gets string_stats when logged out and app_name when logged in. The
     * work tab is the reverse. The payment tab always gets string_mine, and any other id gets
     * app_name.
     */
    private fun updateToolbarTitle(checkedId: Int) {
        var titleResId: Int
        when (checkedId) {
            R.id.bottom_nav_stats -> titleResId = if (isLogin())
                R.string.app_name
            else
                R.string.string_stats
            R.id.bottom_nav_work -> titleResId = if (isLogin())
                R.string.string_work_table
            else
                R.string.app_name
            R.id.bottom_nav_payment -> titleResId = R.string.string_mine
            else -> titleResId = R.string.app_name
        }
        val textView = findViewById<AppCompatTextView>(R.id.toolbar_title)
        textView.text = getString(titleResId)
    }

    private fun addFragment(checkedId: Int, fragmentTransaction: FragmentTransaction) {
        val args = Bundle()
        var fragment: BaseFragment? = null
        when (checkedId) {
            // Only the logged-out stats tab puts anything into args (a "url" entry). Every other
            // fragment gets the empty bundle.
            R.id.bottom_nav_stats -> if (isLogin()) {
                fragment = HomeFragment()
            } else {
                args.putString("url", "unlogin")
                fragment = WebFragment()
            }
            // Ids with no case fall back to HomeFragment, so fragment is non-null at the !! below.
            R.id.bottom_nav_work -> if (isLogin())
                fragment = WorkFragment()
            else
                fragment = HomeFragment()
            R.id.bottom_nav_payment -> fragment = MineFragment()
            else -> fragment = HomeFragment()
        }

        fragment!!.arguments = args
        // Cached by radio button id, which is also its tag. hideAllFragments and tab clicks look
        // fragments up here.
        fragments[checkedId] = fragment

        // The tag is the id as a string, which initView parses back with toIntOrNull after
        // recreation.
        fragmentTransaction.add(R.id.main_container, fragment, "$checkedId").show(fragment)
    }

    private fun hideAllFragments(fragmentTransaction: FragmentTransaction) {
        // This also hides the fragment about to be shown; the show added later in the same
        // transaction overrides it.
        for (fragment in fragments.values) {
            fragmentTransaction.hide(fragment)
        }
    }


    /**
     * Initialised when the object is constructed, so declaring it below the methods that use it
     * has no effect. It holds at most one fragment per id.
     */
    val fragments: MutableMap<Int, BaseFragment> = HashMap<Int, BaseFragment>()

    private fun checkUpdate() {
        // The update check runs on every initView, logged in or not. Only a success with a
        // non-null row reaches VersionManager, passing the version, URL, log and force flag;
        // failures are ignored.
        UpApp.appUpdate(getContext(), getAppVersion(), object : ResultListener<UpApp> {
            override fun onSuccess(result: UpApp) {
                val row = result.row
                if (row != null) VersionManager(getContext()).checkUpdateInfo(row.j_version, row.update_url, row.update_log, row.force_update, false)
            }

            override fun onFailure(code: Int, info: String) {}
        })
    }

    override fun onResume() {
        super.onResume()
        ScreenAdapter.adapt(this, true)
        // bindActivity here pairs with unbindActivity in onStop, and the listener is re-added on
        // each resume.
        IMHelper.getInstance().bindActivity(this)
        EMClient.getInstance().chatManager().addMessageListener(messageListener)
    }

    override fun onStop() {
        EMClient.getInstance().chatManager().removeMessageListener(messageListener)
        IMHelper.getInstance().unbindActivity(this)
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        fragments.clear()
        val container = findViewById<FrameLayout>(R.id.main_container)
        container?.removeAllViews()
        // The dialog is dismissed only while the builder is still set, meaning OK was never
        // pressed.
        if (conflictBuilder != null) {
            conflictDialog?.dismiss()
            conflictBuilder = null
            isExceptionDialogShow = false
        }

    }

    private fun handleIntent(intent: Intent) {
        // Only the first matching extra is handled. While a dialog is up, the three dialog cases
        // are skipped, so a repeated intent does not stack dialogs. The kicked extras still go to
        // login in that state.
        if (!isExceptionDialogShow && intent.getBooleanExtra("conflict", false)) {
            showExceptionDialog("conflict")
        } else if (!isExceptionDialogShow && intent.getBooleanExtra("account_removed", false)) {
            showExceptionDialog("account_removed")
        } else if (!isExceptionDialogShow && intent.getBooleanExtra("user_forbidden", false)) {
            showExceptionDialog("user_forbidden")
        } else if (intent.getBooleanExtra("kicked_by_change_password", false) || intent.getBooleanExtra("kicked_by_another_device", false)) {
            finish()
            startActivity(Intent(this, LoginActivity::class.java))
        }
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        handleIntent(intent)
    }

    private fun getExceptionMessageId(exceptionType: String): Int {
        // Any unlisted type maps to Network_error.
        return when (exceptionType) {
            "conflict" -> R.string.connect_conflict
            "account_removed" -> R.string.em_user_remove
            "user_forbidden" -> R.string.user_forbidden
            else -> R.string.Network_error
        }
    }

    /**
     * show the dialog when user logged into another device
     */
    private fun showExceptionDialog(exceptionType: String) {
        // The flag is set first so that a new intent arriving now is not handled twice. The IM
        // logout and cleanCache run even when the activity is finishing and no dialog is shown.
        isExceptionDialogShow = true
        IMHelper.getInstance().logout(false, null)
        val exceptionMessageId = getExceptionMessageId(exceptionType)
        val title = resources.getString(R.string.Logoff_notification)
        cleanCache()
        if (!isFinishing) {
            try {
                if (conflictBuilder == null)
                    conflictBuilder = AlertDialog.Builder(this)
                conflictBuilder!!.setTitle(title)
                conflictBuilder!!.setMessage(exceptionMessageId)
                // OK clears the dialog state, then starts login with CLEAR_TASK and NEW_TASK so
                // the whole task, including this activity, is removed.
                conflictBuilder!!.setPositiveButton(R.string.ok) { dialogInterface, which ->
                    dialogInterface.dismiss()
                    conflictBuilder = null
                    isExceptionDialogShow = false
                    IMHelper.getInstance().unbindActivity(this)
                    val intent = Intent(this, LoginActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                }
                // The dialog cannot be cancelled, so OK is its only way out.
                conflictBuilder!!.setCancelable(false)
                conflictDialog = conflictBuilder!!.create()
                conflictDialog!!.show()
                isConflict = true
            } catch (e: Exception) {
                Log.d("IM", e.message)
            }

        }
    }

    private fun checkNotice() {
        // The dialog appears only when notifications are off for the app. Its right button calls
        // toSetNotice; no other button is handled here.
        if (!NotificationManagerCompat.from(this).areNotificationsEnabled()) {
            showSingleDialog("提示", " 为保证您及时收到消息,请打开APP推送开关", isCancel = false, listener = object : OnDialogClickListener {

                override fun onRight() {
                    this@MainActivity.toSetNotice()
                }
            })
        }
    }

    override fun onBackPressed() {
        // Two presses within 2000 ms exit. Example: the first press happens long after currTime 0,
        // so it toasts and records the time. A press 1500 ms later exits, while one 2500 ms later
        // toasts again.
        if (System.currentTimeMillis() - currTime < 2000) {
            super.onBackPressed()
            finish()
        } else {
            topToast("再点一次退出" + resources.getString(R.string.app_name))
            currTime = System.currentTimeMillis()
        }
    }

    /**
     * Listens to IM messages while this screen is resumed. This screen shows no unread count, so
     * nothing here changes it; the IM glue (IMHelper) owns notifications.
     */
    inner class MessageListener : EMMessageListener {
        /**
         * All four callbacks are empty, so received, command, recalled and changed messages have
         * no effect on this screen.
         */
        override fun onMessageReceived(messages: List<EMMessage>?) {}
        override fun onCmdMessageReceived(messages: List<EMMessage>?) {}
        override fun onMessageRecalled(messages: List<EMMessage>?) {}
        override fun onMessageChanged(message: EMMessage?, change: Any?) {}
    }
}
