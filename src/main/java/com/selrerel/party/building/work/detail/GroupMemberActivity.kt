/*
 * Shows the members of an IM group as a sectioned list and opens a one-to-one chat when a member
 * is tapped. initData runs on a worker thread: it collects the group's admin and owner user names,
 * then pages through the group's member list, appending everything to memberIds. loadMemberList
 * then turns those names into one comma-separated id string and asks the backend for member
 * details, which feed the section adapter and the side index bar. The title and group id come from
 * the intent and are read before setToolbar and initData use them.
 */
package com.selrerel.party.building.work.detail

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.GroupMemberList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.im.ui.ChatActivity
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.work.adapter.GroupMemberSectionAdapter
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import com.selrerel.util.openPageAnim
import com.selrerel.util.topToast
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMCursorResult
import com.hyphenate.exceptions.HyphenateException
import kotlinx.android.synthetic.main.activity_group_member.*
import kotlin.concurrent.thread

@PageLayout(layoutRes = R.layout.activity_group_member)
class GroupMemberActivity : BaseActivity(), GroupMemberSectionAdapter.OnMemberClickListener {

    private lateinit var title: String
    private lateinit var groupId: String
    /**
     * Filled only by initData, in admin, owner, fetched-member order; names are appended as they
     * arrive, so a name found in more than one source is kept more than once.
     */
    private var memberIds: MutableList<String> = ArrayList()

    var userNick by Preference(Preference.preferenceName, Preference.USER_NICK, "")
    val userToken by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    override fun readIntentExtras() {
        intent?.apply {
            title = getStringExtra("title")
            groupId = getStringExtra("group_id")
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, title,
            toolbar_left, showLeft = true, listener = object : ToolbarClickAdapter(), OnToolbarTwoClickListener {
                override fun onLeftClick() {
                    onBackPressed()
                }
            })
    }

    override fun initData() {
        thread {
            try {
                // The local group copy (or the server's, when none is cached) supplies the admins
                // and then the owner, so they come before the fetched members in memberIds.
                val chatGroup = EMClient.getInstance().groupManager().getGroup(groupId)
                        ?: EMClient.getInstance().groupManager().getGroupFromServer(groupId)
                chatGroup?.adminList?.apply { memberIds.addAll(this) }
                chatGroup?.owner?.let { memberIds.add(it) }


                EMClient.getInstance().groupManager().getGroupFromServer(groupId)
                // fetch the members page by page until the server returns no further cursor
                var result: EMCursorResult<String>? = null
                // Each call asks for up to 20 names starting at the previous cursor; the first
                // call passes an empty cursor because result is still null. Example: 45 members
                // come back as pages of 20, 20 and 5, and the loop stops once the returned cursor
                // is empty.
                do {
                    result = EMClient.getInstance()
                        .groupManager().fetchGroupMembers(groupId, result?.cursor ?: "", 20)
                    memberIds.addAll(result.data)
                } while (result?.cursor?.isNotEmpty() ?: false)

                // Runs on the worker thread, and only after every page has been appended, so the
                // request covers the whole group.
                loadMemberList()


            } catch (e: HyphenateException) {
                // Only HyphenateException is caught here; the toast is posted to the UI thread.
                runOnUiThread { topToast(e.message) }
            }
        }
    }

    /**
     * Builds the id string and requests the member details; on failure the error view retries by
     * calling this method again, which rebuilds the string from the same memberIds.
     */
    private fun loadMemberList() {
        val ids = StringBuilder()
        for (id in memberIds) {
            // drop the 4-character prefix of the IM user name
            val normalId = id.substring(4)
            ids.append(normalId)
            ids.append(",")
        }
        // With no collected names, no request is made and the list stays empty.
        if (!TextUtils.isEmpty(ids)) {
            ids.deleteCharAt(ids.length - 1)
            GroupMemberList.getGroupMemberList(getContext(), userToken, ids.toString(),
                object : ResultListener<GroupMemberList> {
                    override fun onSuccess(result: GroupMemberList) {
                        group_member_list.adapter = GroupMemberSectionAdapter(result.row, this@GroupMemberActivity)
                        // The sidebar is attached only once the list has an adapter.
                        sidebar.setListView(group_member_list)
                    }

                    override fun onFailure(code: Int, msg: String) {
                        load_error.showError(code, msg) { loadMemberList() }
                    }
                })
        }

    }


    override fun onMemberClick(item: GroupMemberList.MemberItem) {
        // A member with no IM user name cannot be opened in a chat, so a toast asks the user to
        // contact an administrator instead.
        if (!item.huanxin_user_name.isNullOrEmpty()) {
            val chatIntent = Intent(getContext(), ChatActivity::class.java)
            chatIntent.putExtra("chatType", 1)
            chatIntent.putExtra("userId", item.huanxin_user_name)
            chatIntent.putExtra("title", item.realname)
            startActivity(chatIntent)
            openPageAnim()
        } else {
            topToast("用户信息有误，请联系管理员")
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Closes the page and then plays the closing transition.
        finish()
        closePageAnim()
    }

}
