/*
 * Shows the splash page for three seconds, then sends a first launch to the guide page and any
 * later launch to the main page. The delay is an Rx timer started in initView and kept in a field
 * so onDestroy can cancel it. On a later launch with both an IM session and a stored user token,
 * local IM groups and conversations are loaded before the main page opens.
 */
package com.selrerel.party.building.login

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.selrerel.annotation.Enabled
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.home.MainActivity
import com.selrerel.party.building.im.helper.IMHelper
import com.selrerel.party.building.im.ui.VideoCallActivity
import com.selrerel.party.building.im.ui.VoiceCallActivity
import com.selrerel.party.building.manager.Preference
import com.selrerel.util.KeyboardUtil
import com.selrerel.util.openPageAnim
import com.hyphenate.chat.EMClient
import com.hyphenate.util.EasyUtils
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.util.concurrent.TimeUnit

@PageLayout(layoutRes = R.layout.activity_splash)
@Enabled(enabled = false)
class SplashActivity : BaseActivity() {

    /**
     * Defaults to true, so a device with no stored value is treated as a first launch.
     */
    private val isFirstStartApp by Preference("system_setting", Preference.isFirstStartAppKey(), true)
    /**
     * The default empty token skips the IM preload but still leads to the main page.
     */
    var user_token by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    /** The 3 s timer, disposed with the splash so a splash left early opens nothing. */
    private var timer: Disposable? = null

    override fun setToolbar(savedInstanceState: Bundle?) {
        KeyboardUtil.hideSoftInput(this)
    }

    override fun initData() {

    }

    override fun initView() {
        // 3秒后进入引导页或主页
        timer = Observable.timer(3, TimeUnit.SECONDS)
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribe(object : Consumer<Long> {
                override fun accept(time: Long) {
                    if (isFirstStartApp) {
                        startActivity(Intent(getContext(), GuideActivity::class.java))
                    } else {
                        val imHelper = IMHelper.getInstance()
                        // Preloading needs both an IM login and a non-empty app token; failing
                        // either still falls through to MainActivity.
                        if (imHelper.isLoggedIn && !TextUtils.isEmpty(user_token)) {

                            // ** manually load all local groups and conversation
                            EMClient.getInstance().groupManager().loadAllGroups()
                            EMClient.getInstance().chatManager().loadAllConversations()

                            IMHelper.getInstance().loadAll(null)

                            val activityName = EasyUtils.getTopActivityName(EMClient.getInstance().context)
                            if (activityName != null && activityName == VideoCallActivity::class.java.getName()) {

                            } else if (activityName != null && activityName == VoiceCallActivity::class.java.getName()) {

                            }
                        }
                        startActivity(Intent(getContext(), MainActivity::class.java))
                    }
                    this@SplashActivity.openPageAnim()
                    // Finishing removes the splash so Back from the next page does not return to
                    // it.
                    finish()
                }
            })
    }

    override fun onDestroy() {
        // Disposing first stops a pending timer from opening a page after this activity is gone.
        timer?.dispose()
        super.onDestroy()
    }
}
