/*
 * Shows one menu's articles as a paged list with pull-to-refresh and load-more, and opens an
 * article's detail page on tap. The menu id comes from the fragment arguments. Refresh resets page
 * to 1 and load-more requests the current page; both go through loadArticleList. Its success
 * callback builds lists, chooses between a new adapter and a range insert, and advances page. The
 * fields isShow and page keep their values across requests.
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
import com.selrerel.party.building.home.adapter.PartyStyleAdapter
import com.selrerel.party.building.home.detail.ArticleDetailActivity
import com.selrerel.party.building.manager.showError
import com.selrerel.util.openPageAnim
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_party_style.*

@PageLayout(layoutRes = R.layout.activity_party_style)
class PartyStyleClassifyFragment : BaseFragment(), PartyStyleAdapter.OnItemClickListener {


    private var partyStyleAdapter: PartyStyleAdapter? = null
    private var menuId: Int = 0
    private var lists: MutableList<ArticleList.ArticleItem> = mutableListOf()
    private var page = 1
    private val pageSize = 10

    private var isShow: Boolean = true

    override fun setToolbar(savedInstanceState: Bundle?) {

    }

    override fun initData() {

        // Needs arguments to be set before initData runs; if the menu_id key is missing, menuId is
        // 0.
        menuId = arguments!!.getInt("menu_id", 0)
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        list_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Reset before loading so that onSuccess clears lists and rebuilds the adapter.
                page = 1
                loadArticleList()
            }
        })

        list_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // The page number is not changed here: the previous success already advanced it,
                // so this call fetches the next page.
                loadArticleList()
            }
        })
        loadArticleList()

    }

    /**
     * 加载列表
     */
    private fun loadArticleList() {
        // The same callback serves the first load, refresh, load-more and error retry. isShow is
        // true for the first request and for retries, and false for all others.
        ArticleList.getArticleList(mContext, menuId.toString(), page, pageSize, isShow, object : ResultListener<ArticleList> {
            override fun onSuccess(result: ArticleList) {
                if (page == 1) {
                    lists.clear()
                    list_refresh?.setNoMoreData(false)
                }
                lists.addAll(result.row)

                // Page 1 always gets a fresh adapter, so a refresh replaces the whole list
                // contents.
                if (partyStyleAdapter == null || page == 1) {
                    partyStyleAdapter = PartyStyleAdapter(lists, null)
                    partyStyleAdapter?.setOnItemClickListener(this@PartyStyleClassifyFragment)
                    list_recycler?.adapter = partyStyleAdapter
                }else{
                    partyStyleAdapter?.data = lists
                    // Example: on page 2 with pageSize 10, 10 new rows are inserted at positions
                    // 10 to 19.
                    partyStyleAdapter?.notifyItemRangeInserted((page - 1) * pageSize,result.row.size)
                }

                // Stops advancing once all items are held. Example: myCount 25, pageSize 10. Pages
                // 1–3 give 10+10+5 = 25, so page stays 3. Load-more is closed at once; the
                // footer's end state follows 2 s later, if the view is still there.
                if (lists.size >= result.myCount) {
                    list_refresh?.setNoMoreData(true)
                    list_refresh?.postDelayed({
                        list_refresh?.finishLoadMoreWithNoMoreData()
                    }, 2000)
                } else {
                    page++
                }
                isShow = false
                // Both finish calls are made because either gesture could have started this
                // request.
                list_refresh?.finishLoadMore(true)
                list_refresh?.finishRefresh(true)
            }

            override fun onFailure(code: Int, message: String) {
                isShow = false
                // page is left unchanged, so the retry from the error view requests the same page
                // again.
                list_refresh?.finishLoadMore(false)
                list_refresh?.finishRefresh(false)
                load_error?.let {
                    it.showError(code, message, true) {
                        isShow = true
                        loadArticleList()
                    }
                }

            }
        })


    }

    override fun onItem(articleId: Int) {
        // Passes the tapped id as article_id and runs the page animation after starting the
        // activity.
        startActivity(Intent(mContext, ArticleDetailActivity::class.java).putExtra("article_id", articleId))
        mContext.openPageAnim()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
