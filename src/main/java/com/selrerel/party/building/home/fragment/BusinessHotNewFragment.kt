/*
 * Shows a paged list of articles for one menu inside a parent BusinessKnowledgeFragment, which
 * receives load results through OnRequestErrorListener. requestArticles fetches the current page,
 * rebuilds the adapter on page 1 or appends later pages, and advances page only while more items
 * remain. onRefresh restarts from page 1, and onLoad fetches the next page. Tapping an item opens
 * that article.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ArticleList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.adapter.HotNewAdapter
import com.selrerel.party.building.home.detail.IssueDetailActivity
import com.selrerel.util.openPageAnim
import kotlinx.android.synthetic.main.fragment_movement_notice.*

@PageLayout(layoutRes = R.layout.fragment_movement_notice)
class BusinessHotNewFragment : BaseFragment(), HotNewAdapter.OnItemClickListener {

    private var listener: OnRequestErrorListener? = null

    var hotNewAdapter: HotNewAdapter? = null

    // Also used to work out where a new page's rows start in the adapter.
    private val pageSize = 10

    // 栏目id
    private var menuId = 0

    private var articles: MutableList<ArticleList.ArticleItem> = mutableListOf()

    // 1-based and always the next page to fetch; it only grows after a success that leaves items
    // still unloaded.
    private var page = 1

    // True for the first request and for retries after a failure, and false after any response; it
    // is passed through to getArticleList.
    private var isShow = true

    interface OnRequestErrorListener {
        /**
         * 提示错误信息
         */
        fun showError(code: Int, msg: String, empty: Boolean = true, error: (() -> Unit))

        /**
         * 关闭刷新
         */
        fun finishLoadData(finish: Boolean)

        /**
         * 停止加载动作
         */
        fun setNoMoreData(noData: Boolean, menu_id: Int)
    }

    override fun initData() {
        // The parent must be a BusinessKnowledgeFragment and the arguments must be set, otherwise
        // these lines throw.
        listener = parentFragment as BusinessKnowledgeFragment
        menuId = arguments!!.getInt("menu_id", 0)
    }

    override fun setToolbar(savedInstanceState: Bundle?) {}

    override fun initView() {
        list_recycler.also {
            it.layoutManager = LinearLayoutManager(mContext)
        }
        requestArticles()
    }

    /**
     * 请求文章列表
     */
    private fun requestArticles(){
        ArticleList.getArticleList(
            mContext,
            menuId.toString(),
            page,
            pageSize,
            isShow,
            object : ResultListener<ArticleList> {
                override fun onSuccess(result: ArticleList) {

                    // Page 1 means a first load or a refresh, so old rows are dropped and the
                    // parent is told that more data may follow.
                    if (page == 1){
                        articles.clear()
                        listener?.setNoMoreData(false, menuId)
                    }
                    articles.addAll(result.row)
                    // A fresh adapter is bound for page 1 because the list was just cleared.
                    if (hotNewAdapter == null || page == 1) {
                        hotNewAdapter = HotNewAdapter(articles, null)
                        hotNewAdapter?.also {
                            it.listener = this@BusinessHotNewFragment
                        }
                        list_recycler?.also {
                            it.adapter = hotNewAdapter
                        }
                    } else {
                        hotNewAdapter?.also {
                            it.data = articles
                        }
                        // For page 2 with 10 new rows, this reports 10 items inserted at position
                        // 10.
                        hotNewAdapter?.notifyItemRangeInserted(
                            (page - 1) * pageSize,
                            result.row.size
                        )
                    }
                    // myCount is compared with the items held so far; for example, with 25 items
                    // in total and a page size of 10, loading stops after the third page.
                    if (articles.size >= result.myCount) {
                        listener?.setNoMoreData(true, menuId)
                    } else {
                        page++
                    }
                    isShow = false
                    listener?.finishLoadData(true)
                }

                override fun onFailure(code: Int, info: String) {
                    isShow = false
                    listener?.finishLoadData(false)
                    // The retry block reruns the same page with isShow set back to true.
                    listener?.showError(code, info, true) {
                        isShow = true
                        requestArticles()
                    }
                }
            })
    }

    /**
     * 条目点击事件
     */
    override fun onItem(articleId: Int) {
        startActivity(
            Intent(
                mContext, IssueDetailActivity::class.java)
                .putExtra("article_id", articleId)
        )
        mContext.openPageAnim()
    }

    /**
     * 刷新
     */
    fun onRefresh(){
        // Resetting to 1 makes the success handler clear the list and rebind the adapter.
        page = 1
        requestArticles()
    }

    /**
     * 加载更多数据
     */
    fun onLoad(){
        // page already points at the next page, since a success increments it only while items
        // remain.
        requestArticles()
    }

    override fun onDetach() {
        super.onDetach()
        // Dropping the parent reference means responses that arrive after detach no longer reach
        // it.
        listener = null
    }
}
