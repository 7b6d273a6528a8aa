/*
 * Runs a keyword search from the toolbar and pages the results into a list with pull-to-refresh
 * and load-more. onRightClick reads the trimmed query, resets to page 1 and calls getSearchList,
 * which asks for one page of display rows. Its callback clears or appends to lists, rebuilds or
 * notifies the adapter, and advances page only while fewer rows are held than the reported total.
 * Refresh and load-more repeat the same call with the stored query, page and isShow. Tapping a
 * result opens a detail screen chosen by the item's menu id.
 */
package com.selrerel.party.building.massage

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.View
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.SearchList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.detail.ArticleDetailActivity
import com.selrerel.party.building.home.detail.IssueDetailActivity
import com.selrerel.party.building.manager.emptyOrNull
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.massage.adapter.SearchAdapter
import com.selrerel.util.KeyboardUtil
import com.selrerel.util.setupToolbar
import com.selrerel.util.closePageAnim
import com.selrerel.util.openPageAnim
import com.selrerel.widget.LoadErrorView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener

@PageLayout(layoutRes = R.layout.activity_search)
class SearchActivity : BaseActivity(), OnToolbarTwoClickListener,SearchAdapter.OnItemClickListener {

    /**
     * Kept so refresh and load-more repeat the last submitted query rather than the current field
     * text.
     */
    private var search: String = ""
    private var lists:MutableList<SearchList.SearchItem> = mutableListOf()
    var searchAdapter:SearchAdapter? = null
    /**
     * The next page to request: reset to 1 for new searches and refreshes, increased only after a
     * success that leaves rows still to load.
     */
    private var page = 1
    private val display = 10
    /**
     * Passed to each request. It is true for a new search and for a retry after an error, and
     * false after any success, so later refreshes and pages pass false.
     */
    private var isShow = true

    override fun setToolbar(savedInstanceState: Bundle?) {
        val toolbarLayout = findViewById<Toolbar>(R.id.toolbar)
        setupToolbar(toolbarLayout,
                leftView = findViewById<AppCompatImageView>(R.id.toolbar_left),
                showLeft = true,
                rightView = findViewById<AppCompatTextView>(R.id.toolbar_menu_char),
                showRight = true,
                rightContent = R.string.string_search,
                listener = this)
    }

    override fun initData() {

    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.list_recycler).layoutManager = LinearLayoutManager(mContext)
        findViewById<SmartRefreshLayout>(R.id.list_refresh).setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Page 1 makes the success callback clear the list and reset the no-more-data
                // state.
                page = 1
                getSearchList()
            }

        })
        findViewById<SmartRefreshLayout>(R.id.list_refresh).setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getSearchList()
            }
        })

        // Taps on the toolbar or list, and any scroll of the list, hide the soft keyboard.
        findViewById<Toolbar>(R.id.toolbar).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                KeyboardUtil.hideSoftInput(this@SearchActivity)
            }

        })
        findViewById<RecyclerView>(R.id.list_recycler).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                KeyboardUtil.hideSoftInput(this@SearchActivity)
            }

        })
        findViewById<RecyclerView>(R.id.list_recycler).setOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                KeyboardUtil.hideSoftInput(this@SearchActivity)
            }

        })
    }

    override fun onRightClick() {
        search = findViewById<AppCompatEditText>(R.id.toolbar_search).text.toString().trim()

        // A search is sent only when emptyOrNull, given the field's hint, returns true.
        if( search.emptyOrNull(findViewById<AppCompatEditText>(R.id.toolbar_search).hint.toString())){
            isShow = true
            page = 1
            getSearchList()
        }
    }

    private fun getSearchList(){
        SearchList.getSearchList(mContext,search,page,display,isShow,object :ResultListener<SearchList>{
            override fun onSuccess(result: SearchList) {

                if (page == 1) {
                    findViewById<LoadErrorView>(R.id.load_error).hide()
                    lists.clear()
                    findViewById<SmartRefreshLayout>(R.id.list_refresh)?.setNoMoreData(false)
                }

                lists.addAll(result.row)

                // A first page, or a missing adapter, gets a fresh adapter. Later pages notify
                // only the new range. For page 3 with display 10, the rows are inserted from
                // position 20, and the count is the size of that page.
                if(null == searchAdapter || page == 1){
                    searchAdapter = SearchAdapter(lists, null)
                    searchAdapter?.setOnItemClickListener(this@SearchActivity)
                    findViewById<RecyclerView>(R.id.list_recycler).adapter = searchAdapter
                } else {
                    searchAdapter?.data = lists
                    searchAdapter?.notifyItemRangeInserted((page - 1)*display, result.row.size)
                }

                // With myCount 25, the first page holds 10 rows and page becomes 2, and the second
                // holds 20 rows and page becomes 3. The third reaches 25, so load-more is switched
                // off and page stays 3.
                if (lists.size >= result.myCount) {
                    findViewById<SmartRefreshLayout>(R.id.list_refresh)?.setNoMoreData(true)
                } else {
                    page++
                }

                isShow = false
                // Both are finished because the callback does not know whether a refresh or a
                // load-more started the request.
                findViewById<SmartRefreshLayout>(R.id.list_refresh)?.finishRefresh(true)
                findViewById<SmartRefreshLayout>(R.id.list_refresh)?.finishLoadMore(true)

            }

            override fun onFailure(code: Int, info: String) {

                findViewById<SmartRefreshLayout>(R.id.list_refresh)?.finishRefresh(false)
                findViewById<SmartRefreshLayout>(R.id.list_refresh)?.finishLoadMore(false)

                findViewById<LoadErrorView>(R.id.load_error)?.apply {
                    this.showError(code, info, true) {
                        // The retry keeps the current page and sets isShow back to true for that
                        // request.
                        isShow = true
                        getSearchList()
                    }
                }
            }

        })
    }

    override fun onItem(position: Int, item: SearchList.SearchItem) {
        // Menu id 36 opens the issue detail. Any other id opens the article detail, with isParty
        // true only for menu id 9.
        when(item.menu_id){
            36 -> startActivity(Intent(mContext,IssueDetailActivity::class.java).putExtra("article_id",item.article_id))

            else -> startActivity(Intent(mContext,ArticleDetailActivity::class.java)
                    .putExtra("isParty",if(item.menu_id == 9) true else false)
                    .putExtra("article_id",item.article_id))
        }
        this.openPageAnim()
    }

    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        this.closePageAnim()
    }
}
