/*
 * Shows a paged list of draft work items for the stored user token. Picking a draft sends it on
 * RxBus and closes the screen. initView wires pull-to-refresh, which resets page to 1, and
 * load-more, which keeps page, then starts the first load. The success callback of loadWorkDrafts
 * rebuilds or extends the list and decides whether more pages remain. Both callbacks share page,
 * workItems and isShow.
 */
package com.selrerel.party.building.work

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.RxBus
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.WorkList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.adapter.WorkDraftAdapter
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_unread.*

@PageLayout(R.layout.activity_unread)
class WorkDraftActivity : BaseActivity(), WorkDraftAdapter.OnItemClickListener {

    val userToken by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    // One list instance is handed to the adapter and changed in place, so appends and clears show
    // up in the adapter's data.
    private var workItems = mutableListOf<WorkList.WorkItem>()
    // Next page to request. It only advances after a success that leaves rows still to fetch, so a
    // failed load-more retries the same page.
    private var page = 1
    private val pageSize = 10
    private var isShow = true
    var workDraftAdapter: WorkDraftAdapter? = null

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, R.string.string_draft, toolbar_left, true, null, null, false, null, false, object : ToolbarClickAdapter() {
            override fun onLeftClick() {
                onBackPressed()
            }
        })
    }

    override fun initData() {
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        list_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadWorkDrafts()
            }
        })
        list_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadWorkDrafts()
            }
        })
        loadWorkDrafts()
    }

    private fun loadWorkDrafts() {
        // Each call loads one page of pageSize rows. isShow is true on the first load and on
        // retries, and false after any success.
        WorkList.getWorkDraftList(mContext, userToken, page, pageSize, isShow, object : ResultListener<WorkList> {
            override fun onSuccess(result: WorkList) {
                // Page 1 covers both the first load and a refresh: old rows are dropped and the
                // no-more-data flag is reset so load-more works again.
                if (page == 1) {
                    workItems.clear()
                    list_refresh?.setNoMoreData(false)
                }
                workItems.addAll(result.row)
                // A refresh always builds a new adapter, even when one exists; only later pages
                // reuse it and report the inserted range.
                if (workDraftAdapter != null && page != 1) {
                    workDraftAdapter?.data = workItems
                    // the new rows start right after the previously loaded ones
                    workDraftAdapter?.notifyItemRangeInserted(workItems.size - result.row.size, result.row.size)
                } else {
                    workDraftAdapter = WorkDraftAdapter(workItems, null)
                    workDraftAdapter?.setListener(this@WorkDraftActivity)
                    list_recycler.adapter = workDraftAdapter
                }
                // With myCount 25: page 1 gives 10 rows and page becomes 2, page 2 gives 20 and
                // page becomes 3, page 3 gives 25 and no more data is flagged.
                if (workItems.size >= result.myCount)
                    list_refresh?.setNoMoreData(true)
                else
                    ++page
                isShow = false
                // The same callback serves refresh and load-more, so both indicators are finished.
                list_refresh?.finishRefresh(true)
                list_refresh?.finishLoadMore(true)
            }

            override fun onFailure(code: Int, info: String) {
                list_refresh?.finishRefresh(false)
                list_refresh?.finishLoadMore(false)
                load_error?.let {
                    it.showError(code, info, true, {
                        // Retrying repeats the current page with isShow set back to true.
                        isShow = true
                        loadWorkDrafts()
                    })
                }
            }
        })
    }

    // Whatever subscribes to RxBus receives the chosen draft before the screen closes.
    override fun onItem(item: WorkList.WorkItem) {
        RxBus.getInstance().post(item)
        onBackPressed()
    }

    // The toolbar back button and item selection both end here, so each close runs finish and the
    // closing animation.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
