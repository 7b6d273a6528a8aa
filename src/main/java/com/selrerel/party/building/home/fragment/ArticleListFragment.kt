/*
 * Shows a paged, pull-to-refresh list of articles for one menu_id through HotNewAdapter. initView
 * connects refresh (back to page 1) and load-more (the current page) to fetchArticles and then
 * loads the first page. Each successful response appends its rows to articles. On page 1 it builds
 * a new adapter, and on later pages it notifies an inserted range. Load-more is closed once the
 * row count reaches myCount. pageNumber, articles and canLoadMore are shared by every callback, so
 * their values at the moment a response arrives decide how that response is applied.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ArticleList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.adapter.HotNewAdapter
import com.selrerel.party.building.home.detail.IssueDetailActivity
import com.selrerel.party.building.manager.showError
import com.selrerel.util.openPageAnim
import com.selrerel.widget.LoadErrorView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

@PageLayout(layoutRes = R.layout.fragment_cefiro)
class ArticleListFragment : BaseFragment(), HotNewAdapter.OnItemClickListener {
    /**
     * Read from the "menu_id" argument; 0 when it is absent.
     */
    private var menuId: Int = 0
    /**
     * Reassigned on every page-1 response, so a reference held elsewhere can point at a replaced
     * adapter.
     */
    public var adapter: HotNewAdapter? = null
    /**
     * This same list object is handed to HotNewAdapter and assigned to adapter.data, so the rows
     * appended here are what the notify calls announce.
     */
    private var articles: MutableList<ArticleList.ArticleItem> = mutableListOf<ArticleList.ArticleItem>()

    override fun setToolbar(savedInstanceState: Bundle?) {

    }

    /**
     * Page numbers start at 1; a pull-to-refresh resets this to 1, which makes the next response
     * replace the list.
     */
    private var pageNumber = 1
    /**
     * Also the multiplier for the insert position of later pages.
     */
    private val pageSize = 10
    /**
     * Passed to getArticleList with every request.
     */
    private var canLoadMore = true

    override fun initData() {
        // The !! throws if the fragment was created without arguments.
        menuId = arguments!!.getInt("menu_id", 0)
    }

    override fun initView() {
        view!!.findViewById<RecyclerView>(R.id.list_recycler).layoutManager = LinearLayoutManager(mContext)
        view!!.findViewById<SmartRefreshLayout>(R.id.list_refresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Only the page number is reset here. articles is cleared when the page-1 response
                // arrives, so the old rows stay on screen until then.
                pageNumber = 1
                fetchArticles()
            }
        })
        view!!.findViewById<SmartRefreshLayout>(R.id.list_refresh).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Requests the current pageNumber, which the last successful response has already
                // advanced.
                fetchArticles()
            }
        })
        fetchArticles()
    }

    /**
     * Every response sets canLoadMore to false; only the error view's retry sets it back to true.
     */
    private fun fetchArticles() {
        ArticleList.getArticleList(mContext, menuId.toString(), pageNumber, pageSize, canLoadMore, object : ResultListener<ArticleList> {
            override fun onSuccess(result: ArticleList) {
                // Page 1 replaces the list rather than appending to it.
                if (pageNumber == 1) {
                    articles.clear()
                    // The response can arrive after the view is gone, so every view access here is
                    // null-checked first.
                    if (view?.findViewById<SmartRefreshLayout>(R.id.list_refresh) != null) {
                        // Reopens load-more after a refresh, since an earlier end-of-list state
                        // would otherwise keep it closed.
                        view!!.findViewById<SmartRefreshLayout>(R.id.list_refresh).setNoMoreData(false)
                    }
                }
                articles.addAll(result.row)
                // pageNumber has not been advanced for this response yet; with pageNumber 2 and
                // pageSize 10 the inserted range starts at position 10.
                if (adapter != null && pageNumber != 1) {
                    adapter?.data=articles
                    // The start position assumes that every earlier page held exactly pageSize
                    // rows.
                    adapter?.notifyItemRangeInserted((pageNumber - 1) * pageSize, result.row.size)
                } else {
                    // Page 1, or the first response when no adapter exists yet, builds a new
                    // adapter and attaches it, which redraws the whole list instead of notifying a
                    // range.
                    adapter = HotNewAdapter(articles, null)
                    adapter?.isTop = false
                    // Row taps come back to onItem below.
                    adapter?.listener = this@ArticleListFragment
                    // If the view is already gone, the adapter is kept but not attached.
                    view?.findViewById<RecyclerView>(R.id.list_recycler)?.adapter = adapter
                }
                // Once the loaded count reaches myCount, pageNumber stays put and load-more is
                // closed at once, so no further page is requested; the footer's end state follows
                // 2000 ms later, if the view is still there.
                if (articles.size >= result.myCount) {
                    // For example, with myCount 20, page 2 brings the total to 20 and closes
                    // load-more. With myCount 25, pageNumber moves on to 3.
                    if (view?.findViewById<SmartRefreshLayout>(R.id.list_refresh) != null) {
                        view!!.findViewById<SmartRefreshLayout>(R.id.list_refresh).setNoMoreData(true)
                        view!!.findViewById<SmartRefreshLayout>(R.id.list_refresh).postDelayed({
                            view?.findViewById<SmartRefreshLayout>(R.id.list_refresh)?.finishLoadMoreWithNoMoreData()
                        }, 2000)
                    }
                } else {
                    // Advanced only after a successful page, so a failed request retries the same
                    // page.
                    pageNumber++
                }
                canLoadMore = false
                if (view?.findViewById<SmartRefreshLayout>(R.id.list_refresh) != null) {
                    // Both finish calls run because either a refresh or a load-more may be in
                    // progress. The one that is not running has nothing to stop.
                    view!!.findViewById<SmartRefreshLayout>(R.id.list_refresh).finishLoadMore(true)//传入false表示加载失败
                }
                if (view?.findViewById<SmartRefreshLayout>(R.id.list_refresh) != null) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.list_refresh).finishRefresh(true)//传入false表示刷新失败
                }
            }

            // pageNumber and articles are left as they were, so the rows already loaded stay in
            // place.
            override fun onFailure(code: Int, info: String) {
                canLoadMore = false
                if (view?.findViewById<SmartRefreshLayout>(R.id.list_refresh) != null) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.list_refresh).finishLoadMore(false)//传入false表示加载失败
                }
                if (view?.findViewById<SmartRefreshLayout>(R.id.list_refresh) != null) {
                    view!!.findViewById<SmartRefreshLayout>(R.id.list_refresh).finishRefresh(false)//传入false表示刷新失败
                }
                // The error view is used only while the fragment's view still exists.
                if (view?.findViewById<LoadErrorView>(R.id.load_error) != null) {
                    // The retry re-enables canLoadMore before fetching the unchanged pageNumber
                    // again.
                    view!!.findViewById<LoadErrorView>(R.id.load_error).showError(code, info, true) {
                        canLoadMore = true
                        fetchArticles()
                    }
                }
            }

        })
    }

    override fun onItem(article_id: Int) {
        // IssueDetailActivity receives the tapped row's id as "article_id".
        startActivity(Intent(mContext, IssueDetailActivity::class.java).putExtra("article_id",article_id))
        mContext.openPageAnim()
    }

    override fun onDestroyView() {
        // Does nothing beyond the base class; articles and adapter outlive the view.
        super.onDestroyView()
    }
}
