/*
 * Loads one menu's articles page by page into a recycler list and opens the detail page for a
 * clicked article. The parent fragment must be a KnowledgeFragment: it triggers onRefresh and
 * onLoad, and receives loading, error and no-more-data updates through OnRequestErrorListener. The
 * page counter, the accumulated list and the isShow flag carry state between requests.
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
class HotNewFragment : BaseFragment(), HotNewAdapter.OnItemClickListener {

    // Holds every row loaded so far, and the adapter shares this list.
    private var lists = mutableListOf<ArticleList.ArticleItem>()
    private var page = 1
    private var menuId = 0
    private val pageSize = 10
    private var mListener: OnRequestErrorListener? = null
    private var isShow = true

    var hotNewAdapter: HotNewAdapter? = null

    override fun initData() {
        // The cast throws if the parent is not a KnowledgeFragment.
        mListener = parentFragment as KnowledgeFragment
        menuId = arguments!!.getInt("menu_id", 0)
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        getArticleList()
    }

    private fun getArticleList() {
        // isShow is true only for the first request and for a retry after failure, and false after
        // any response.
        ArticleList.getArticleList(mContext, menuId.toString(), page, pageSize, isShow, object : ResultListener<ArticleList> {
            override fun onSuccess(result: ArticleList) {
                // A first-page response replaces all rows and clears the parent's no-more-data
                // state for this menu.
                if (page == 1) {
                    lists.clear()
                    mListener?.setNoMoreData(false, menuId)
                }
                lists.addAll(result.row)
                // Later pages reuse the adapter and announce only the new range; a first page or
                // refresh builds a new adapter.
                if (hotNewAdapter != null && page != 1) {
                    hotNewAdapter?.data = lists
                    // the new rows start right after the items that were already shown
                    hotNewAdapter?.notifyItemRangeInserted(lists.size - result.row.size, result.row.size)
                } else {
                    hotNewAdapter = HotNewAdapter(lists, null)
                    hotNewAdapter?.listener = this@HotNewFragment
                    list_recycler?.adapter = hotNewAdapter
                }
                // With myCount 25, pages of 10 stop at the third response (25 >= 25); page is
                // advanced only while rows remain.
                if (lists.size >= result.myCount) {
                    mListener?.setNoMoreData(true, menuId)
                } else {
                    page++
                }
                isShow = false
                mListener?.finishLoadData(true)
            }

            override fun onFailure(code: Int, info: String) {
                isShow = false
                mListener?.finishLoadData(false)
                // The retry re-requests the same page.
                mListener?.showError(code, info, true) {
                    isShow = true
                    getArticleList()
                }
            }
        })
    }

    override fun onItem(articleId: Int) {
        startActivity(Intent(mContext, IssueDetailActivity::class.java)
                .putExtra("article_id", articleId))
        mContext.openPageAnim()
    }

    /**
     * 刷新
     */
    fun onRefresh() {
        // Resetting to 1 makes the next response replace the list.
        page = 1
        getArticleList()
    }

    /**
     * 加载
     */
    fun onLoad() {
        getArticleList()
    }

    override fun onDetach() {
        super.onDetach()
        // Stops callbacks that arrive after detach from reaching the parent.
        mListener = null
    }

    /**
     * 更新错误提示
     */
    interface OnRequestErrorListener {
        fun showError(code: Int, msg: String, empty: Boolean = true, error: () -> Unit)
        fun finishLoadData(finish: Boolean)
        fun setNoMoreData(noData: Boolean, menu_id: Int)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
