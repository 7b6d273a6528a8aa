/*
 * Shows the user's drafts as a paged list and returns a tapped draft to the previous screen.
 * initView wires pull-to-refresh and load-more to getDraftList, which fetches display-sized pages
 * into the lists buffer. The success callback merges the rows, advances page and updates the
 * refresh footer, while a failure shows an error view whose retry repeats the request.
 */
package com.selrerel.party.building.work.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.RxBus
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.DraftList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.adapter.DraftAdapter
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_work_classify.*

@PageLayout(R.layout.fragment_work_classify)
class DraftFragment : BaseFragment(), DraftAdapter.OnItemClickListener {

    // Posts the chosen draft on RxBus before leaving, so any subscriber receives it after this
    // fragment is popped.
    override fun onItem(item: DraftList.DraftItem) {
        RxBus.getInstance().post(item)
        activity.onBackPressed()
    }

    override fun setToolbar(savedInstanceState: Bundle?) {

    }

    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    var draftAdapter: DraftAdapter? = null

    private var lists = mutableListOf<DraftList.DraftItem>()

    // Holds the next page to request; it moves forward only after a successful load that leaves
    // rows still missing.
    private var page = 1
    private val display = 10
    // Passed with each request: true for the first load and for retries after a failure, false
    // after any success.
    private var isShow = true

    override fun initData() {

    }

    override fun initView() {

        list_recycler.layoutManager = LinearLayoutManager(mContext)

        // A refresh resets page to 1 so the success callback clears the old rows and reopens
        // load-more.
        list_refresh.setOnRefreshListener(OnRefreshListener {
            // 下拉刷新
            page = 1
            getDraftList()
        })

        // Load-more reuses the current page, which the previous success already advanced.
        list_refresh.setOnLoadMoreListener(OnLoadMoreListener {
            // 加载更多
            getDraftList()
        })

        getDraftList()

    }

    private fun getDraftList() {
        DraftList.getDraftList(mContext, user_token, 0, page, display, isShow, object : ResultListener<DraftList>{
            override fun onSuccess(result: DraftList) {
                // A first-page result replaces everything and clears any earlier no-more-data
                // state.
                if(page == 1){
                    lists.clear()
                    list_refresh?.setNoMoreData(false)
                }

                lists.addAll(result.row)

                // Later pages only notify the inserted range; with 10 rows already shown and 10
                // new ones, the range starts at 10 and holds 10 items.
                if(draftAdapter != null && page != 1){
                    draftAdapter?.data = lists
                    // new rows sit at the end of the list
                    draftAdapter?.notifyItemRangeInserted(lists.size - result.row.size, result.row.size)
                }else{
                    // A first page, or a missing adapter, builds a fresh adapter over lists.
                    draftAdapter = DraftAdapter(lists, null)
                    draftAdapter?.setOnItemClickListener(this@DraftFragment)
                    list_recycler?.adapter = draftAdapter
                }

                // For example, with myCount 25 and pages of 10, the totals go 10, 20, 25; the
                // third load stops paging and page stays at 3.
                if(lists.size >= result.myCount){
                    list_refresh?.setNoMoreData(true)
                }else{
                    page++
                }

                isShow = false
                list_refresh?.finishRefresh(true)
                list_refresh?.finishLoadMore(true)
            }

            // Both spinners stop so the user can refresh again; the retry marks isShow true before
            // re-requesting the same page.
            override fun onFailure(code: Int, info: String) {
                list_refresh?.finishRefresh(false)
                list_refresh?.finishLoadMore(false)
                load_error?.let { it.showError(code, info, true) {
                    isShow = true
                    getDraftList()
                } }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
