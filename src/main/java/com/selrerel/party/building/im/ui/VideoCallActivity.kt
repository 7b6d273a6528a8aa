/*
 * Shows a call screen with no call session behind it. initData reads the extras, and initView
 * fills in the call type, the peer's chat nick, and a state line that depends on the call's
 * direction. The hang-up button only closes the screen.
 */
package com.selrerel.party.building.im.ui

import android.os.Bundle
import com.hyphenate.easeui.utils.EaseUserUtils
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import kotlinx.android.synthetic.main.em_activity_call.*

/**
 * Video call with the user in the extra "username" ("isComingCall": whether it is an incoming
 * call). It carries no audio or video: it shows whom and the call state, and hanging up closes it.
 */
@PageLayout(R.layout.em_activity_call)
class VideoCallActivity : BaseActivity() {

    private var username: String = ""
    private var isComingCall = false

    override fun initData() {
        // A missing extra gives an empty name, which is passed to setUserNick as it is.
        username = intent.getStringExtra("username") ?: ""
        isComingCall = intent.getBooleanExtra("isComingCall", false)
    }

    // Left empty because the call screen has no toolbar.
    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        call_type.text = "视频通话"
        EaseUserUtils.setUserNick(username, call_nick)
        call_state.text = if (isComingCall) "邀请你视频通话" else "正在呼叫…"
        // Finishing is all that hanging up does; no message is sent.
        call_hangup.setOnClickListener { finish() }
    }
}
