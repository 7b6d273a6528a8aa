/*
 * Shows a chat group's details: its title, the user's nickname, a grid of up to ten member
 * profiles, and actions to open the full member list, search messages or clear the local chat
 * history. The title and group id come from the launching intent in initData, and setToolbar and
 * initView read both, so initData must run first or the lateinit fields throw. initView starts a
 * background thread that gathers member ids, admins and owner first and then paged members, and
 * hands them to loadGroupMembers. That method requests profiles for the first ten ids and fills
 * the grid when the request succeeds.
 */
package com.selrerel.party.building.work.detail

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.text.TextUtils
import android.widget.RelativeLayout
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.GroupMemberList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.im.ui.ChatActivity
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.util.OnDialogClickListener
import com.selrerel.party.building.util.showSingleDialog
import com.selrerel.party.building.work.SearchMassageActivity
import com.selrerel.party.building.work.adapter.GroupMemberAdapter
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import com.selrerel.util.openPageAnim
import com.selrerel.util.topToast
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation
import com.hyphenate.chat.EMCursorResult
import com.hyphenate.exceptions.HyphenateException
import kotlin.concurrent.thread

@PageLayout(R.layout.activity_group_detail)
class GroupDetailActivity : BaseActivity(), GroupMemberAdapter.OnItemClickListener {

    private lateinit var groupId: String
    private lateinit var title: String
    /**
     * Shown as the user's name in the header; the token is sent with the member profile request.
     */
    var user_nick: String by Preference(Preference.preferenceName, Preference.USER_NICK, "")
    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    /**
     * Filled only by the background thread in initView; loadGroupMembers and its success callback
     * read it afterwards.
     */
    private var memberIds: MutableList<String> = mutableListOf()

    override fun initData() {
        intent?.let {
            title = it.getStringExtra("title")
            groupId = it.getStringExtra("group_id")
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(findViewById<Toolbar>(R.id.toolbar), findViewById<AppCompatTextView>(R.id.toolbar_title), title, findViewById<AppCompatImageView>(R.id.toolbar_left), true, listener = object : ToolbarClickAdapter() {
            override fun onLeftClick() {
                onBackPressed()
            }
        })
    }

    override fun initView() {
        findViewById<RelativeLayout>(R.id.group_detail_more).setOnClickListener {
            startActivity(Intent(activity, GroupMemberActivity::class.java)
                    .putExtra("title", title).putExtra("group_id", groupId))
            activity.openPageAnim()
        }
        // Five columns, so the ten profiles loaded at most fill two rows.
        findViewById<RecyclerView>(R.id.group_detail_member).run {
            layoutManager = GridLayoutManager(activity, 5)
        }
        findViewById<AppCompatTextView>(R.id.group_detail_name).run {
            text = user_nick
        }
        findViewById<AppCompatTextView>(R.id.group_detail_group_name).run {
            text = title
        }
        findViewById<AppCompatTextView>(R.id.group_detail_clear_massage).run {
            setOnClickListener {
                deleteConversationMessages()
            }
        }
        findViewById<AppCompatTextView>(R.id.group_detail_search_massage).run {
            setOnClickListener {
                startActivity(Intent(activity, SearchMassageActivity::class.java)
                        .putExtra("group_id", groupId))
                this@GroupDetailActivity.openPageAnim()
            }
        }
        // Group and member lookups run off the main thread; anything that touches the UI from here
        // must go through runOnUiThread.
        thread {
            try {
                // A group not yet cached locally is fetched from the server.
                val group = EMClient.getInstance().groupManager().getGroup(groupId)
                        ?: EMClient.getInstance().groupManager().getGroupFromServer(groupId)
                group?.adminList?.let { memberIds.addAll(it) }
                group?.owner?.let { memberIds.add(it) }
                EMClient.getInstance().groupManager().getGroupFromServer(groupId)
                var result: EMCursorResult<String>? = null
                // The first call passes an empty cursor; each later call passes the cursor
                // returned by the one before. The loop ends when a returned cursor is null or
                // empty. For example, 45 members in pages of 20 take three calls, and the third
                // call's empty cursor stops the loop.
                do {
                    result = EMClient.getInstance().groupManager().fetchGroupMembers(groupId, result?.cursor
                            ?: "", 20)
                    memberIds.addAll(result.data)
                } while (result?.cursor != null && result.cursor.isNotEmpty())

                loadGroupMembers()

            } catch (e: HyphenateException) {
                // Only HyphenateException is caught; the toast is posted to the UI thread because
                // this block runs on the worker thread.
                runOnUiThread { topToast(e.message) }
            }
        }
    }

    /**
     * Opens a one-to-one chat with the tapped member, using the member's chat user name as the
     * peer id and the real name as the title.
     */
    override fun onItem(memberItem: GroupMemberList.MemberItem) {
        // Without a chat user name there is no peer to open, so a toast is shown and nothing
        // starts.
        if (memberItem.huanxin_user_name.isNullOrEmpty()) {
            topToast("用户信息有误，请联系管理员")
            return
        }

        val intent = Intent(activity, ChatActivity::class.java)
        intent.putExtra("chatType", 1)
        intent.putExtra("userId", memberItem.huanxin_user_name)
        intent.putExtra("title", memberItem.realname)

        startActivity(intent)
        this@GroupDetailActivity.openPageAnim()
    }

    /**
     * Builds a comma-separated id list from at most the first ten entries, stopping after index 9.
     * It drops the first four characters of each id. For example, ids "abcd12" and "abcd34" become
     * "12,34". Each id must be at least four characters long, or substring throws.
     */
    private fun loadGroupMembers() {
        val allMemberHuanxinId = StringBuilder()
        for ((index, memberId) in memberIds.withIndex()) {
            memberId.let {
                it.substring(4).run {
                    allMemberHuanxinId.append(this).append(",")
                }
            }

            if (index == 9) break
        }

        // If no ids were collected, no request is made, and the count and grid stay empty.
        if (!TextUtils.isEmpty(allMemberHuanxinId)) {
            // Removes the trailing comma left by the loop.
            allMemberHuanxinId.deleteCharAt(allMemberHuanxinId.length - 1)

            GroupMemberList.getGroupMemberList(activity, user_token, allMemberHuanxinId.toString(), object : ResultListener<GroupMemberList> {
                override fun onSuccess(result: GroupMemberList) {
                    findViewById<AppCompatTextView>(R.id.group_detail_group_member).run {
                        // Shows the size of the whole collected list, which includes the admin and
                        // owner entries, not only the ten profiles loaded.
                        text = "共" + memberIds.size + "人"
                    }
                    findViewById<RecyclerView>(R.id.group_detail_member).run {
                        adapter = GroupMemberAdapter(result.row, null).apply {
                            setOnItemClickListener(this@GroupDetailActivity)
                        }
                    }
                }

                override fun onFailure(errorCode: Int, info: String) {
                    activity.loginOutTime(errorCode, info)
                }
            })
        }
    }

    private fun deleteConversationMessages() {
        activity.showSingleDialog(R.string.clear_records, R.string.clear_all_records, isCancel = false,
                listener = object : OnDialogClickListener {
                    override fun onRight() {
                        // If no local conversation exists for the group, getConversation's null
                        // skips the clear. The confirmation toast still shows.
                        EMClient.getInstance().chatManager().getConversation(groupId, EMConversation.EMConversationType.GroupChat)?.run {
                            clearAllMessages()
                        }
                        this@GroupDetailActivity.topToast(R.string.messages_are_empty)
                    }
                })
    }

    /**
     * Closes the page with an explicit finish and then plays the closing animation.
     */
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
