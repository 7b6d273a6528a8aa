/*
 * Shows a paged, pull-to-refresh list of items filtered by an organization type id and search text
 * taken from the fragment arguments, and opens a detail screen when an item is tapped. initView
 * wires the refresh and load-more listeners to loadBasicList. loadBasicList requests the current
 * page and appends the returned rows to allyItems, the list the adapter displays. The page counter
 * is the shared state: refresh and search reset it to 1, and a successful load advances it only
 * while fewer items than the reported total are held. search is public and restarts the list from
 * page 1 with new text.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.AllyItem
import com.selrerel.party.building.bean.BasicList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.adapter.OrganizeManagerAdapter
import com.selrerel.party.building.home.detail.BasicDetailActivity
import com.selrerel.party.building.manager.showError
import com.selrerel.util.openPageAnim
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_policy.*

@PageLayout(layoutRes = R.layout.fragment_policy)
class BasicClassifyFragment : BaseFragment(),
    OrganizeManagerAdapter.OnItemClickListener {

    // Read from the argument key "organiz_type_id", 0 when missing, and sent with every list
    // request.
    private var organizeTypeId: Int = 0
    private var organizeManagerAdapter: OrganizeManagerAdapter? = null
    // Backing list handed to the adapter, so both hold the same list; it is cleared when a first
    // page arrives and appended to on later pages.
    private var allyItems: MutableList<AllyItem> = arrayListOf()
    private var searchText = ""
    // Next page to request, starting at 1; it only advances after a successful load that leaves
    // items still unloaded.
    private var page = 1
    private val pageSize = 10
    // Passed as the flag argument of every request; it is true until the first successful load
    // sets it false, and search sets it from isVisible.
    private var isShow = true
    override fun initData() {
        val bundle = arguments!!
        organizeTypeId = bundle.getInt("organiz_type_id", 0)
        searchText = bundle.getString("search")
    }

    override fun setToolbar(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        // Pull-to-refresh restarts at page 1, so the first-page branch of onSuccess clears the old
        // items.
        list_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadBasicList()
            }

        })
        // Load-more reuses the page value that the previous success already advanced, so no
        // increment is needed here.
        list_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadBasicList()
            }

        })
        loadBasicList()
    }

    private fun loadBasicList() {
        BasicList.getBasicList(
            mContext,
            organizeTypeId,
            searchText,
            page,
            pageSize,
            isShow,
            object : ResultListener<BasicList> {
                override fun onSuccess(result: BasicList) {
                    if (result.row != null) {
                        // A first page replaces the old items and turns load-more back on, in case
                        // an earlier complete load turned it off.
                        if (page == 1) {
                            allyItems.clear()
                            list_refresh?.setNoMoreData(false)
                        }
                        allyItems.addAll(result.row)
                        // With an existing adapter and a later page, only the new rows are
                        // announced. Otherwise (no adapter yet, or page 1) a fresh adapter is
                        // built over allyItems and attached.
                        organizeManagerAdapter?.let {
                            if (page != 1) {
                                organizeManagerAdapter?.data = allyItems
                                // The insert position is where this page begins: page 3 with
                                // pageSize 10 starts at index 20 and covers result.row.size rows.
                                organizeManagerAdapter?.notifyItemRangeInserted(
                                    ((page - 1).times(pageSize)),
                                    result.row.size
                                )
                            } else {
                                organizeManagerAdapter =
                                    OrganizeManagerAdapter(allyItems, null)
                                organizeManagerAdapter?.setOnItemClickListener(this@BasicClassifyFragment)
                                list_recycler?.adapter = organizeManagerAdapter
                            }
                        } ?: organizeManagerAdapter.run {
                            organizeManagerAdapter =
                                OrganizeManagerAdapter(allyItems, null)
                            organizeManagerAdapter?.setOnItemClickListener(this@BasicClassifyFragment)
                            list_recycler?.adapter = organizeManagerAdapter
                        }
                        // myCount is compared as the total: with 25 in all and pages of 10, page 3
                        // brings the list to 25 items and load-more stops; before that, page moves
                        // on.
                        if (allyItems.size >= result.myCount) {
                            // every item has been loaded
                            list_refresh?.setNoMoreData(true)
                        } else {
                            page++
                        }
                        isShow = false
                        list_refresh?.finishRefresh(true)
                        list_refresh?.finishLoadMore(true)
                    }
                }

                // Both indicators are stopped as failed because either a refresh or a load-more
                // may be pending; the error view's retry asks for the same page.
                override fun onFailure(code: Int, info: String) {
                    list_refresh?.finishRefresh(false)
                    list_refresh?.finishLoadMore(false)
                    load_error?.let {
                        it.showError(code, info, true) {
                            loadBasicList()
                        }
                    }
                }
            })
    }

    // Passes the tapped item's code and title to the detail screen under "organiz_code" and
    // "title".
    override fun openDetail(organiz_code: String, title: String) {
        startActivity(
            Intent(
                mContext,
                BasicDetailActivity::class.java
            ).putExtra("organiz_code", organiz_code).putExtra("title", title)
        )
        mContext.openPageAnim()
    }

    // Resetting page makes the next result replace the list; the error view is hidden before the
    // new request goes out.
    fun search(search: String) {
        searchText = search
        page = 1
        isShow = isVisible
        load_error.hide()
        loadBasicList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
