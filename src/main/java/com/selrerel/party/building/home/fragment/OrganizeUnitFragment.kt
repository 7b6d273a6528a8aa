/*
 * Shows the units for one menu entry as a paged list, fetched ten at a time through
 * CefiroList.getCefiroList. It follows the same paging rules as the article list but owns its own
 * refresh layout and error view. list_refresh starts refresh and load-more and is told when each
 * request ends and when all rows are loaded. load_error offers a retry on failure.
 */
package com.selrerel.party.building.home.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.CefiroList
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.adapter.OrganizeUnitAdapter
import com.selrerel.party.building.manager.showError
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_cefiro.*

@PageLayout(layoutRes = R.layout.fragment_cefiro)
class OrganizeUnitFragment : BaseFragment(){

    //fragment关联的菜单
    private lateinit var menu: Menu.MenuItem.MenuChild.MenuMore

    var organizeUnitAdapter: OrganizeUnitAdapter? = null
    private var lists = mutableListOf<CefiroList.CefiroItem>()

    //页data
    private var page = 1
    private val display = 10
    // True for the first request and for retries from load_error; set false after a success.
    private var isShow = true

    override fun initData() {
        // Throws if arguments are missing, or if "menu" is absent or not a MenuMore.
        menu = arguments!!.getSerializable("menu") as Menu.MenuItem.MenuChild.MenuMore
    }

    override fun setToolbar(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)

        // 下拉刷新
        list_refresh.setOnRefreshListener(OnRefreshListener {
            // Pull-to-refresh resets to the first page, while load-more reuses the page left by
            // the last success.
            page = 1
            getCefiroList()
        })
        // 上拉加载更多
        list_refresh.setOnLoadMoreListener(OnLoadMoreListener { getCefiroList() })
        getCefiroList()
    }

    private fun getCefiroList() {
        // The request is keyed by the menu's menu_id; page only advances in onSuccess, so failures
        // retry the same page.
        CefiroList.getCefiroList(mContext, menu.menu_id.toString(), page, display, isShow, object : ResultListener<CefiroList> {
            override fun onSuccess(result: CefiroList) {
                if (page == 1) {
                    lists.clear()
                    list_refresh?.setNoMoreData(false)
                }
                lists.addAll(result.row)
                // Page 1 or a missing adapter builds a new OrganizeUnitAdapter; other pages notify
                // the existing one.
                if (organizeUnitAdapter != null && page != 1) {
                    organizeUnitAdapter?.data = lists
                    // For example, page 2 with 7 rows notifies positions 10 to 16.
                    organizeUnitAdapter?.notifyItemRangeInserted((page - 1) * display, result.row.size)
                } else {
                    organizeUnitAdapter =
                        OrganizeUnitAdapter(lists, menu, null)
                    list_recycler?.adapter = organizeUnitAdapter
                }
                run {
                    // When the collected rows reach the reported total, load-more is turned off
                    // instead of advancing page.
                    if (lists.size >= result.myCount) {
                        list_refresh?.setNoMoreData(true)
                    } else {
                        page++
                    }
                }
                isShow = false
                // Both finish calls are made because either gesture may have started the request.
                list_refresh?.finishRefresh(true)
                list_refresh?.finishLoadMore(true)
            }

            override fun onFailure(code: Int, info: String) {
                list_refresh?.finishRefresh(false)
                list_refresh?.finishLoadMore(false)

                // Skipped when the error view is gone; otherwise the retry re-requests the same
                // page with isShow true.
                load_error?.let {
                    it.showError(code, info, true) {
                        isShow = true
                        getCefiroList()
                    }
                }

            }
        })
    }



}
