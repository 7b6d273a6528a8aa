/*
 * Shows one menu's articles as a paged list, fetching ten rows per request through
 * ArticleList.getArticleList and appending them to lists. The parent RecommendFragment drives
 * paging by calling onRefresh and onLoad. Through OnRequestErrorListener the parent is told when
 * each request ends, whether more rows remain for this menu_id, and which error to show. Tapping
 * an item opens ArticleDetailActivity with that article's id.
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
import com.selrerel.party.building.home.adapter.MovementNoticeAdapter
import com.selrerel.party.building.home.detail.ArticleDetailActivity
import com.selrerel.util.openPageAnim
import kotlinx.android.synthetic.main.fragment_movement_notice.*

@PageLayout(layoutRes = R.layout.fragment_movement_notice)
class MovementNoticeFragment : BaseFragment(), MovementNoticeAdapter.OnItemClickListener {

    // Set in initData from the parent fragment and cleared in onDetach. Callbacks use safe calls,
    // so a response arriving after detach reaches no parent.
    private var mListener: OnRequestErrorListener? = null

    //fragment的关联id
    private var menu_id = 0

    var movementNoticeAdapter: MovementNoticeAdapter? = null
    // One list kept for the fragment's lifetime; each page is appended to it and the adapter is
    // handed this same list.
    private var lists = mutableListOf<ArticleList.ArticleItem>()

    //页data
    private var page = 1
    private val display = 10
    // Passed with every request. It is true only for the first request and for a retry from the
    // error view, and false after any response.
    private var isShow = true

    override fun initData() {
        // Throws unless this fragment sits inside a RecommendFragment, which must implement
        // OnRequestErrorListener for the assignment to compile.
        mListener = parentFragment as RecommendFragment
        // Throws if no arguments were set; a missing key gives menu id 0.
        menu_id = arguments!!.getInt("menu_id", 0)
    }

    override fun setToolbar(savedInstanceState: Bundle?) {

    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        getArticleList()
    }

    private fun getArticleList() {
        // page is not advanced before the call. Only onSuccess increments it, so a failed request
        // leaves the same page to be requested again.
        ArticleList.getArticleList(mContext, menu_id.toString(), page, display, isShow, object : ResultListener<ArticleList> {
            override fun onSuccess(result: ArticleList) {
                // Page 1 means a first load or a refresh, so old rows are dropped and the parent's
                // no-more-data state is cleared.
                if (page == 1) {
                    lists.clear()
                    mListener?.setNoMoreData(false, menu_id)
                }
                lists.addAll(result.row)
                // A new adapter is built on page 1 or when none exists yet; later pages reuse it.
                if (movementNoticeAdapter != null && page != 1) {
                    movementNoticeAdapter?.data = lists
                    // Insertion starts after the earlier full pages, e.g. page 3 inserts at
                    // position 20.
                    movementNoticeAdapter?.notifyItemRangeInserted((page - 1) * display, result.row.size)
                } else {
                    movementNoticeAdapter =
                        MovementNoticeAdapter(lists, null).apply {
                            listener = this@MovementNoticeFragment
                            menu_id = this@MovementNoticeFragment.menu_id
                        }
                    list_recycler?.adapter = movementNoticeAdapter
                }
                run {
                    // With myCount 25: 10 rows moves page to 2, then 20 rows moves it to 3, then
                    // 25 rows reports no more data and page stays 3.
                    if (lists.size >= result.myCount) {
                        mListener?.setNoMoreData(true, menu_id)
                    } else {
                        page++
                    }
                }
                isShow = false
                mListener?.finishLoadData(true)
            }

            override fun onFailure(code: Int, info: String) {
                isShow = false
                mListener?.finishLoadData(false)
                // The retry re-requests the current, unchanged page with isShow set back to true.
                mListener?.showError(code, info, true) {
                    isShow = true

                    getArticleList()
                }
            }
        })
    }

    override fun onItem(article_id: Int) {
        startActivity(Intent(mContext, ArticleDetailActivity::class.java).putExtra("article_id", article_id))
        mContext.openPageAnim()
    }

    //刷新
    fun onRefresh() {
        // Restarts from page 1 so onSuccess clears the list and builds a fresh adapter.
        page = 1
        getArticleList()
    }

    //加载更多
    fun onLoad() {
        // Requests whatever page the last success left in page.
        getArticleList()
    }

    override fun onDetach() {
        super.onDetach()
        mListener = null
    }

    interface OnRequestErrorListener {
        fun showError(code: Int, msg: String, empty:Boolean = true,error: () -> Unit)
        fun finishLoadData(finish: Boolean)
        fun setNoMoreData(noData: Boolean, menu_id: Int)
    }
}
