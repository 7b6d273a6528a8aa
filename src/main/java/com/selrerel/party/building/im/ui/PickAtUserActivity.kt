/*
 * Builds the list of IM names once in initData and shows each row under its chat nick. The tapped
 * position indexes back into usernames, so the IM name is returned, not the label shown. An
 * unknown or missing group leaves the list empty.
 */
package com.selrerel.party.building.im.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ArrayAdapter
import com.hyphenate.chat.EMClient
import com.hyphenate.easeui.utils.EaseUserUtils
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.util.setupToolbar
import kotlinx.android.synthetic.main.em_activity_pick_at_user.*

/**
 * Picks the group member to "@" (extra "groupId"): lists the group's owner and members other than
 * me, and answers RESULT_OK with the member's IM name in the extra "username".
 */
@PageLayout(R.layout.em_activity_pick_at_user)
class PickAtUserActivity : BaseActivity() {

    // IM names in display order. The adapter's rows line up with it one to one, and that is what
    // makes the position lookup on tap work.
    private val usernames: MutableList<String> = mutableListOf()

    override fun initData() {
        // getGroup gives null for a group not stored locally, and the list then stays empty.
        val group = EMClient.getInstance().groupManager().getGroup(intent.getStringExtra("groupId"))
        if (group != null) {
            usernames.add(group.owner)
            usernames.addAll(group.members)
            // Only the first entry equal to my IM name is removed.
            usernames.remove(EMClient.getInstance().currentUser)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, "选择提醒的人", toolbar_left, true,
                listener = object : ToolbarClickAdapter() {
                    override fun onLeftClick() {
                        // The back arrow acts like the back key, so the activity finishes with no
                        // result set.
                        onBackPressed()
                    }
                })
    }

    override fun initView() {
        // Each label is the nick from EaseUI's user info when there is one, else the raw IM name.
        // Labels are fixed when the adapter is built.
        pick_at_user_list.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1,
                usernames.map { EaseUserUtils.getUserInfo(it)?.nick ?: it })
        pick_at_user_list.setOnItemClickListener { _, _, position, _ ->
            setResult(Activity.RESULT_OK, Intent().putExtra("username", usernames[position]))
            // Finishing right after setting the result makes a single tap pick the member.
            finish()
        }
    }
}
