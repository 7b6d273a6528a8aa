/*
 * Shows a paged list of work items for one type_id, fetched through WorkList.getWorkList. Rows
 * accumulate in lists. A first-page load builds a new WorkAdapter, and later pages notify an
 * insertion range. Pull-to-refresh resets page to 1. Load-more reuses page, which the previous
 * success already advanced. An RxNotice of "work_change" or "work_publish" reloads from page 1
 * with isShow set to true. Tapping an item opens WorkDetailActivity, and the bus subscription
 * lives from setToolbar until onDetach.
 */
package com.selrerel.party.building.work.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.RxBus
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.bean.WorkList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.isNotReadOnly
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.adapter.WorkAdapter
import com.selrerel.party.building.work.detail.WorkDetailActivity
import com.selrerel.util.openPageAnim
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_work_classify.*

@PageLayout(layoutRes = R.layout.fragment_work_classify)
class WorkInfoFragment: BaseFragment(), WorkAdapter.OnItemClickListener {

    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    // Defaults to 0. Only the value 2, together with a checked item and write access, turns on
    // "ischeck" in onItem.
    val ischeck_person: Int by Preference(Preference.preferenceName, Preference.ischeck_person, 0)

    // Holds rows from every loaded page and is cleared only when a page-1 result arrives.
    private var lists = mutableListOf<WorkList.WorkItem>()
    var workAdapter: WorkAdapter? = null

    private var typeId = 1
    // The next page to request. It advances only after a successful load that leaves rows still
    // unfetched.
    private var page = 1
    private val pageSize = 10
    // Passed to getWorkList. It is true for the first load, after a notice and on an error retry,
    // and false after any success.
    private var isShow = true

    override fun initData() {
        // arguments!! throws if the fragment was created without arguments, and a missing
        // "type_id" key falls back to 1.
        typeId = arguments!!.getInt("type_id", 1)
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        val disposable = RxBus.getInstance().subscribe(RxNotice::class.java, Consumer {
            // Other notice messages are ignored.
            if (it.msg == "work_change" || it.msg == "work_publish") {
                isShow = true
                page = 1
                // Hides any earlier error view before the reload starts.
                load_error.hide()
                reloadWorkList()
            }
        }, Consumer<Throwable> { })
        RxBus.getInstance().addSubscription("WorkInfoFragment", disposable)
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(requireContext())

        list_refresh.setOnRefreshListener(com.scwang.smart.refresh.layout.listener.OnRefreshListener {
            page = 1
            reloadWorkList()
        })
        // Does not touch page, so it requests whatever page the last success set.
        list_refresh.setOnLoadMoreListener(com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
            reloadWorkList()
        })

        reloadWorkList()
    }

    private fun reloadWorkList() {
        WorkList.getWorkList(requireContext(), user_token, typeId, page, pageSize, isShow, object: ResultListener<WorkList> {
            override fun onSuccess(result: WorkList) {
                if (page == 1) {
                    lists.clear()
                    // A fresh first page re-enables load-more, which an earlier end of data may
                    // have disabled.
                    list_refresh?.setNoMoreData(false)
                }

                lists.addAll(result.row)

                // With page 3 and pageSize 10, the ten new rows are announced from position 20.
                // Page 1, or no adapter yet, builds a new adapter instead.
                if (workAdapter != null && page != 1) {
                    workAdapter?.data = lists
                    // New rows start where the previous page ended
                    workAdapter?.notifyItemRangeInserted((page - 1) * pageSize, result.row.size)
                } else {
                    workAdapter = WorkAdapter(lists, null)
                    workAdapter?.type_id = typeId
                    workAdapter?.listener = this@WorkInfoFragment
                    list_recycler?.adapter = workAdapter
                }

                // For example, with myCount 25 the lists size goes 10, 20, 25. The page becomes 2,
                // then 3, and after the third load no more data is flagged while page stays 3.
                if (lists.size >= result.myCount) {
                    list_refresh?.setNoMoreData(true)
                } else {
                    page += 1
                }

                isShow = false

                // Both are finished because this one callback serves both refresh and load-more.
                list_refresh?.finishRefresh(true)
                list_refresh?.finishLoadMore(true)
            }
            override fun onFailure(code: Int, info: String) {
                list_refresh?.finishRefresh(false)
                list_refresh?.finishLoadMore(false)

                // Skipped when the view is null. The retry sets isShow to true but keeps page, so
                // the same page is requested again.
                load_error?.run {
                    this.showError(code, info, true) {
                        isShow = true
                        reloadWorkList()
                    }
                }
            }
        })
    }

    override fun onItem(id: Int, checked: Boolean) {
        startActivity(Intent(requireContext(), WorkDetailActivity::class.java).putExtra("work_information_id", id)
            .putExtra("ischeck", checked && ischeck_person == 2 && isNotReadOnly()))
        requireContext().openPageAnim()
    }

    override fun onDetach() {
        // The key must match the one used in setToolbar.
        RxBus.getInstance().removeSubscription("WorkInfoFragment")
        super.onDetach()
    }
}
