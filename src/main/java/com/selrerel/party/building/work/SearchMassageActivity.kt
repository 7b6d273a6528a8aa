/*
 * Searches the locally stored messages of one chat group, named by the group_id extra, for a
 * keyword typed into the toolbar and lists the matches. A right toolbar click reads and trims the
 * keyword. getSearchList then shows a loading dialog and queries the local database on a
 * background thread. It returns to the UI thread to show either the error view or the results. The
 * list has refresh and load-more turned off, and touching the toolbar or touching or scrolling the
 * list hides the keyboard.
 */
package com.selrerel.party.building.work

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView

import com.briletra.http.widget.itCancelLoading
import com.briletra.http.widget.itLoading
import com.selrerel.base.BaseActivity
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.manager.emptyOrNull
import com.selrerel.party.building.work.adapter.SearchMassageAdapter
import com.selrerel.util.KeyboardUtil
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import com.hyphenate.chat.EMClient
import com.hyphenate.chat.EMConversation

import kotlinx.android.synthetic.main.activity_search.*

@PageLayout(R.layout.activity_search)
class SearchMassageActivity : BaseActivity() ,OnToolbarTwoClickListener{
    // Set from the group_id extra in initData, and it must be set before the first search reads
    // it.
    private lateinit  var groupId: String
    // Created on the first search that finds a conversation, then reused with its data replaced.
    private var messageAdapter: SearchMassageAdapter? = null
    // Set by onRightClick before each search and read on the worker thread.
    private lateinit  var searchKeyword: String

    override fun initData() {
        intent?.let {
            groupId = it.getStringExtra("group_id")
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, leftView = toolbar_left, showLeft = true,
            rightView = toolbar_menu_char, showRight = true, rightContent = R.string.string_search, listener = this)
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(context)
        list_refresh.setEnableRefresh(false)
        list_refresh.setEnableLoadMore(false)
        toolbar.setOnClickListener {
            KeyboardUtil.hideSoftInput(this@SearchMassageActivity)
        }
        list_recycler.setOnClickListener {
            KeyboardUtil.hideSoftInput(this@SearchMassageActivity)
        }
        list_recycler.setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView?, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                KeyboardUtil.hideSoftInput(this@SearchMassageActivity)
            }
        })
    }

    override fun onLeftClick() {
        onBackPressed()
    }


    override fun onRightClick() {
        searchKeyword = toolbar_search.text.toString().trim()
        // The search runs only when emptyOrNull returns true for the keyword checked against the
        // field's hint.
        if (searchKeyword.emptyOrNull(toolbar_search.hint.toString())) {
            getSearchList()
        }
    }

    private fun getSearchList() {
        // The dialog is dismissed on the UI thread in both outcomes, whether an error or results.
        context.itLoading("正在查询...", false)
        // Hides any error left by the previous search before the new query starts.
        load_error.hide()
        // The database search runs off the main thread, and every view change goes back through
        // runOnUiThread.
        Thread(Runnable {
            // Returns at most 50 messages matching the keyword, searching from the current time
            // toward older messages; null when the group has no local conversation.
            val messages = EMClient.getInstance().chatManager().getConversation(groupId)
                ?.searchMsgFromDB(searchKeyword, System.currentTimeMillis(), 50, null,
                    EMConversation.EMSearchDirection.UP)
            runOnUiThread {
                context.itCancelLoading()
                if (null == messages) {
                    // The error view appears only when the group has no local conversation; an
                    // empty match list still goes to the adapter.
                    load_error.showType(1)
                } else {
                    if (null == messageAdapter) {
                        messageAdapter = SearchMassageAdapter(messages, null)
                        list_recycler.adapter = messageAdapter
                    } else {
                        // Later searches replace the adapter's data and redraw the whole list
                        // instead of building a new adapter.
                        messageAdapter?.data = messages
                        messageAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }).start()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // As in the publish page, finishing and the close animation follow the base back handling.
        finish()
        closePageAnim()
    }
}
