/*
 * Loads a paged list of articles for the menu_id from the arguments into a RecyclerView, with
 * pull-to-refresh and load-more. page holds the next page to request: refresh resets it to 1, and
 * a successful load advances it unless the list has reached the server's total. A page-1 result
 * clears the list and builds a new adapter, while later pages are appended and only the inserted
 * range is notified. Tapping an item opens ArticleDetailActivity with that article's id.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.base.BaseFragment
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ArticleList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.adapter.PolicyAdapter
import com.selrerel.party.building.home.detail.ArticleDetailActivity
import com.selrerel.party.building.manager.showError
import com.selrerel.util.openPageAnim
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_policy.*

@PageLayout(layoutRes = R.layout.fragment_policy)
class PolicyFragment : BaseFragment(), PolicyAdapter.OnItemClickListener {

    private var policyAdapter: PolicyAdapter? = null
    private var menuId: Int = 0
    private var lists: MutableList<ArticleList.ArticleItem> = mutableListOf()
    // Next page to request, starting at 1; it only advances after a successful load.
    private var page: Int = 1
    private val pageSize = 10
    // Passed to each request; it is true for the first load and for retries, and false after any
    // success.
    private var isShow = true

    override fun initData() {
        menuId = arguments!!.getInt("menu_id", 0)
    }

    override fun setToolbar(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        list_recycler.run {
            layoutManager = LinearLayoutManager(mContext)
        }

        list_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Refresh starts again from the first page, which clears the list once the result
                // arrives.
                page = 1
                getArticleList()
            }

        })
        list_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getArticleList()
            }
        })
        getArticleList()
    }

    private fun getArticleList() {
        // The callback uses safe calls on views because it may arrive after the view is gone, when
        // the synthetic view properties are null.
        ArticleList.getArticleList(mContext, menuId.toString(), page, pageSize, isShow, object : ResultListener<ArticleList> {
            override fun onSuccess(result: ArticleList) {
                if(page == 1){
                    lists.clear()
                    // A new first page re-enables load-more that an earlier load may have turned
                    // off.
                    list_refresh?.setNoMoreData(false)
                }
                lists.addAll(result.row)
                // A fresh adapter is built on the first page, so a refresh replaces the whole list
                // instead of notifying a range.
                if (policyAdapter == null || page == 1) {
                    policyAdapter = PolicyAdapter(lists, null)
                    policyAdapter?.listener = this@PolicyFragment
                    list_recycler?.adapter = policyAdapter
                } else {
                    policyAdapter?.data = lists
                    // The new rows were appended at the end of the list
                    policyAdapter?.notifyItemRangeInserted(lists.size - result.row.size, result.row.size)
                }
                // With myCount 25 and a page size of 10, pages 1 and 2 give 20 rows and set page
                // to 3; page 3 adds 5, so 25 >= 25 stops load-more and page stays 3.
                if (lists.size >= result.myCount) {
                    list_refresh?.setNoMoreData(true)
                } else {
                    page++
                }
                isShow = false
                list_refresh?.finishRefresh(true)
                list_refresh?.finishLoadMore(true)
            }

            override fun onFailure(code: Int, info: String) {
                list_refresh?.finishRefresh(false)
                list_refresh?.finishLoadMore(false)
                // The retry action sets isShow back to true before reloading the current page.
                load_error?.run { this.showError(code, info, true) { isShow = true;getArticleList() } }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override fun onItem(articleId: Int) {
        startActivity(Intent(mContext, ArticleDetailActivity::class.java)
            .putExtra("article_id", articleId))
        mContext.openPageAnim()
    }

}
