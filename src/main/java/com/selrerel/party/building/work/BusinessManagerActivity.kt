/*
 * Lists the chat groups that EMClient's group manager returns and opens ChatActivity for the one
 * tapped. The ListView is built in code and added to business_manager_container. Its ArrayAdapter
 * shows the group names in the same order as groups, so a click position indexes groups directly.
 */
package com.selrerel.party.building.work

import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import android.widget.ListView
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.im.ui.ChatActivity
import com.selrerel.util.closePageAnim
import com.selrerel.util.openPageAnim
import com.selrerel.util.topToast
import com.selrerel.util.setupToolbar
import com.hyphenate.chat.EMClient
import kotlinx.android.synthetic.main.activity_business_manager.*

/**
 * 业务聊天: the chat groups the user belongs to (loaded at login); a tap opens the group chat.
 */
@PageLayout(R.layout.activity_business_manager)
class BusinessManagerActivity : BaseActivity() {

    override fun initData() {}

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, "业务聊天", toolbar_left, true, null, null, false, null, false,
                object : ToolbarClickAdapter() {
                    override fun onLeftClick() {
                        onBackPressed()
                    }
                })
    }

    override fun initView() {
        // A null result is treated as no groups. The list is read only once here, so groups joined
        // later appear only when the page is opened again.
        val groups = EMClient.getInstance().groupManager().allGroups ?: listOf()
        if (groups.isEmpty()) {
            topToast("暂无群组")
        }
        val listView = ListView(mContext)
        listView.adapter = ArrayAdapter(mContext, android.R.layout.simple_list_item_1, groups.map { it.groupName })
        listView.setOnItemClickListener { _, _, position, _ ->
            val group = groups[position]
            // chatType 2 is a group chat; its userId is the group id.
            startActivity(Intent(mContext, ChatActivity::class.java)
                    .putExtra("chatType", 2)
                    .putExtra("userId", group.groupId)
                    .putExtra("title", group.groupName))
            openPageAnim()
        }
        business_manager_container.addView(listView)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        // closePageAnim is called after finish, so the page's own exit animation is used for
        // leaving.
        closePageAnim()
    }
}
