/*
 * Opens a single or group conversation named by the "userId" extra and places a ChatFragment that
 * receives the same extras. The title comes from the contact's nickname or the group's name,
 * falling back to the "title" extra. The right menu button is shown only for group chats, and it
 * opens the group detail page for this id. Going back runs through the fragment, and when this is
 * the task's only activity it also starts MainActivity. A new intent for a different conversation
 * replaces this page.
 */
package com.selrerel.party.building.im.ui

import android.content.Intent
import android.os.Bundle
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.im.ui.chat.ChatFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.home.MainActivity
import com.selrerel.party.building.im.helper.IMHelper
import com.selrerel.party.building.work.detail.GroupDetailActivity
import com.selrerel.util.closePageAnim
import com.selrerel.util.openPageAnim
import com.selrerel.util.setupToolbar
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.EaseUI
import com.hyphenate.easeui.ui.EaseChatFragment
import com.hyphenate.easeui.utils.EaseUserUtils
import com.hyphenate.util.EasyUtils
import kotlinx.android.synthetic.main.em_activity_chat.*

/**
 * 聊天界面
 * 1、负责群聊／单聊基础信息初始化
 * 
 */
@PageLayout(R.layout.em_activity_chat)
class ChatActivity : BaseActivity(), OnToolbarTwoClickListener {
    
    companion object {
        var activityInstance: ChatActivity? = null
    }
    
    // setToolbar reads this field, so initData has to run first or the lateinit access throws.
    private lateinit var toChatUsername: String
    
    private var chatFragment: EaseChatFragment? = null
    
    private var title: String = ""
    
    override fun initData() {
        // get user id or group id
        toChatUsername = intent.extras.getString("userId")
    }
    
    override fun setToolbar(savedInstanceState: Bundle?) {
        // chat type: 1 single chat, 2 group chat
        val chatType = intent.extras.getInt("chatType", 1)
        if (chatType == 1) {
            val user = EaseUserUtils.getUserInfo(toChatUsername)
            // The nickname from the local user info is used when it exists; the "title" extra, or
            // the default label, is used only when no user is found.
            title = if (user != null) user.nick else intent.extras.getString("title", "单聊")
        } else if (chatType == 2) {
            //进入群聊
            val group = EMClient.getInstance().groupManager().getGroup(toChatUsername)
            title = if (group != null) group.groupName else intent.extras.getString("title", "群聊")
        }
        
        setupToolbar(toolbar, toolbar_title, title, toolbar_left
                , true, null, toolbar_menu_char, chatType == 2
                , "···", false, this@ChatActivity)
    }
    
    override fun initView() {
        activityInstance = this
        
        //new chat fragment
        chatFragment = ChatFragment()
        chatFragment?.let {
            // The fragment gets the activity's extras, including userId and chatType, so both read
            // the same conversation.
            it.arguments = intent.extras
        }
        
        //add to fragment
        supportFragmentManager.beginTransaction().add(R.id.container, chatFragment!!).commit()
    }
    
    override fun onLeftClick() {
        //finish current activity
        if (EasyUtils.isSingleActivity(context)) {
            startActivity(Intent(context, MainActivity::class.java))
        }
        onBackPressed()
    }
    
    // This is reachable only in group chats, because the right button is visible only when
    // chatType is 2, so toChatUsername holds a group id here.
    override fun onRightClick() {
        val intent = Intent(context, GroupDetailActivity::class.java).putExtra("title", title)
        startActivity(intent.putExtra("group_id", toChatUsername))
        openPageAnim()
    }
    
    public override fun onResume() {
        EaseUI.getInstance().notifier.reset()
        super.onResume()
    }
    
    override fun onDestroy() {
        IMHelper.getInstance().contactMap = null
        super.onDestroy()
        // activityInstance is set in initView and cleared only here, after super.onDestroy, and
        // only while it is still this page (a newer chat page may have taken it).
        if (activityInstance == this) activityInstance = null
    }
    
    override fun onNewIntent(intent: Intent) {
        // another conversation restarts this page
        val username = intent.getStringExtra("userId")
        // For the same conversation, the page stays as it is. For a different one, this page
        // finishes and the new intent starts a fresh instance, which reads its own extras in
        // initData.
        if (toChatUsername == username)
            super.onNewIntent(intent)
        else {
            finish()
            startActivity(intent)
        }
    }
    
    override fun onBackPressed() {
        chatFragment?.let {
            it.onBackPressed()
        }
        // When no other activity remains in the task, MainActivity is started so the user returns
        // to the main page instead of leaving the app.
        if (EasyUtils.isSingleActivity(this)) {
            startActivity(Intent(this, MainActivity::class.java))
        }
        closePageAnim()
    }
}
