/*
 * Shows a paged list of articles for one menu id, read from the launching intent, with
 * pull-to-refresh and load-more. initView wires both gestures to loadData and starts the first
 * request. loadData asks for page `page` of `display` rows. When it succeeds, it either rebuilds
 * the adapter over a fresh list (page 1) or appends rows and notifies only the inserted range.
 * `page` advances only while fewer rows are held than the server's reported total. Tapping a row
 * opens the article detail screen for that article id.
 */
package com.selrerel.party.building.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager

import com.selrerel.base.BaseActivity
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ArticleList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.adapter.PolicyAdapter
import com.selrerel.party.building.home.detail.ArticleDetailActivity
import com.selrerel.party.building.manager.showError
import com.selrerel.util.setupToolbar
import com.selrerel.util.closePageAnim
import com.selrerel.util.openPageAnim
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_library.*

/**
 * Title: LibraryActivity
 * Description: 文章界面
 */
@PageLayout(layoutRes = R.layout.activity_library)
class LibraryActivity : BaseActivity(), PolicyAdapter.OnItemClickListener {

    // Read from the "menu_id" extra, defaulting to 0, and sent to the article request as a string.
    private var menuId: Int = 0
    // Holds every page loaded so far; the adapter is given this same list, so page 1 clears it and
    // later pages append to it.
    private var articleList: MutableList<ArticleList.ArticleItem> = mutableListOf()
    // Next page to request, counting from 1; refresh resets it to 1 and a successful load
    // increments it unless the total has been reached.
    private var page: Int = 1
    // Page size, also used to compute where appended rows start in the adapter.
    private val display: Int = 10
    // True for the first request and for a retry from the error view, false after any response;
    // passed unchanged to getArticleList.
    private var isShow: Boolean = true
    var policyAdapter: PolicyAdapter? = null

    override fun initData() {
        menuId = intent.getIntExtra("menu_id", 0)
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, intent.getStringExtra("title")
                , leftView = toolbar_left, showLeft = true, listener = object : ToolbarClickAdapter() {
            override fun onLeftClick() {
                onBackPressed()
            }
        })
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(getContext())
        list_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Restarting at page 1 makes onSuccess clear the list and rebuild the adapter
                // instead of appending.
                page = 1
                loadData()
            }
        })

        list_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Uses the page value already advanced by the previous successful load.
                loadData()
            }
        })
        loadData()
    }

    private fun loadData() {
        ArticleList.getArticleList(getContext(), "$menuId", page, display, isShow, object : ResultListener<ArticleList> {
            override fun onSuccess(result: ArticleList) {
                if (page == 1) {
                    articleList.clear()
                    if (list_refresh != null) {
                        // Re-enables load-more, which an earlier pass may have closed on reaching
                        // the total.
                        list_refresh.setNoMoreData(false)
                    }
                }
                articleList.addAll(result.row)
                // A fresh adapter is built on page 1 or when none exists yet; later pages keep the
                // adapter and notify only the new range.
                if (policyAdapter == null || page == 1) {
                    policyAdapter = PolicyAdapter(articleList, null)
                    policyAdapter?.listener = this@LibraryActivity
                    policyAdapter?.isShowImg = false
                    list_recycler.adapter = policyAdapter
                } else {
                    policyAdapter?.data = articleList
                    // Appended rows start after the earlier pages, so loading page 3 with 10 rows
                    // inserts at index (3 - 1) * 10 = 20, count 10.
                    policyAdapter?.notifyItemRangeInserted((page - 1) * display, result.row.size)
                }
                // Once the list holds myCount rows, page stops advancing; load-more is closed at
                // once, so the last page is not asked for again.
                if (articleList.size >= result.myCount) {
                    if (list_refresh != null) {
                        list_refresh.setNoMoreData(true)
                        list_refresh.postDelayed({
                            list_refresh.finishLoadMoreWithNoMoreData()
                        }, 2000)
                    }
                } else {
                    page++
                }
                isShow = false
                if (list_refresh != null) {
                    // Both indicators are finished whichever gesture started the request, so the
                    // active one always stops.
                    list_refresh.finishLoadMore(true)
                }
                if (list_refresh != null) {
                    list_refresh.finishRefresh(true)
                }
            }

            // `page` is left unchanged, so a retry asks for the same page again.
            override fun onFailure(code: Int, info: String) {
                isShow = false
                if (list_refresh != null) {
                    list_refresh.finishLoadMore(false)
                }
                if (list_refresh != null) {
                    list_refresh.finishRefresh(false)
                }
                load_error?.also {
                    // The retry callback sets isShow back to true before loading again.
                    it.showError(code, info, true, {
                        isShow = true
                        loadData()
                    })
                }
            }
        })
    }

    // Passes the tapped row's id as "article_id" and then plays the opening page animation.
    override fun onItem(articleId: Int) {
        startActivity(Intent(getContext(), ArticleDetailActivity::class.java)
                .putExtra("article_id", articleId))
        getContext().openPageAnim()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        this.closePageAnim()
    }
}
