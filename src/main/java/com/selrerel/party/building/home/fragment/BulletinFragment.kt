/*
 * Shows a paged, pull-to-refresh list of articles for the menu item passed in the fragment
 * arguments, and opens an article detail screen when one is tapped. initView wires refresh and
 * load-more to loadArticleList. loadArticleList requests the current page and appends the returned
 * rows to articleItems, the list the adapter displays. page is reset to 1 on refresh and advanced
 * after each success that leaves items unloaded. isShow is true for the first request and for
 * retries after an error, and false after any success.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ArticleList
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.adapter.BulletinAdapter
import com.selrerel.party.building.home.detail.ArticleDetailActivity
import com.selrerel.party.building.manager.showError
import com.selrerel.util.openPageAnim
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_cefiro.*

@PageLayout(layoutRes = R.layout.fragment_cefiro)
class BulletinFragment : BaseFragment(), BulletinAdapter.OnItemClickListener {
    // Opens the article detail with the tapped id, with "isParty" always set to true.
    override fun onItem(articleId: Int) {
        startActivity(
            Intent(
                mContext,
                ArticleDetailActivity::class.java
            ).putExtra("isParty", true).putExtra("article_id", articleId)
        )
        mContext.openPageAnim()
    }
    private var bulletinAdapter: BulletinAdapter? = null
    private var menuId: Int = 0
    // Shared with the adapter: it is cleared when a first page arrives and appended to on later
    // pages.
    private var articleItems: MutableList<ArticleList.ArticleItem> = arrayListOf()
    private var page = 1
    private val pageSize = 10
    // Flag sent with each request; a success clears it and the error view's retry sets it again.
    private var isShow = true
    override fun initData() {
        // The arguments must hold a Menu.MenuItem under "menu"; only its menu_id is kept, and it
        // is sent to the request as a string.
        menuId = (arguments!!.getSerializable("menu") as Menu.MenuItem).menu_id
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        // Refresh restarts from page 1, and onSuccess then clears the old articles.
        list_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                loadArticleList()
            }

        })
        list_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                loadArticleList()
            }

        })
        loadArticleList()
    }

    private fun loadArticleList() {
        ArticleList.getArticleList(
            mContext,
            menuId.toString(),
            page,
            pageSize,
            isShow,
            object : ResultListener<ArticleList> {
                override fun onSuccess(result: ArticleList) {
                    // A first page drops the old articles and turns load-more back on after an
                    // earlier complete load.
                    if (page == 1) {
                        articleItems.clear()
                        list_refresh?.setNoMoreData(false)
                    }
                    articleItems.addAll(result.row)
                    // Later pages are announced as an insertion: page 2 with pageSize 10 inserts
                    // result.row.size rows at index 10. For page 1, or when no adapter exists yet,
                    // a new adapter is built over articleItems and attached.
                    bulletinAdapter?.let {
                        if (page != 1) {
                            bulletinAdapter?.data = articleItems
                            bulletinAdapter?.notifyItemRangeInserted(
                                ((page - 1).times(pageSize)),
                                result.row.size
                            )
                        } else {
                            bulletinAdapter =
                                BulletinAdapter(articleItems, null)
                            bulletinAdapter?.setOnItemClickListener(this@BulletinFragment)
                            list_recycler?.adapter = bulletinAdapter
                        }
                    } ?: bulletinAdapter.run {
                        bulletinAdapter =
                            BulletinAdapter(
                                articleItems, null)
                        bulletinAdapter?.setOnItemClickListener(this@BulletinFragment)
                        list_recycler?.adapter = bulletinAdapter
                    }

                    // myCount is taken as the total: with 7 articles, the first page already holds
                    // all 7, so load-more is turned off and page stays 1.
                    if (articleItems.size >= result.myCount) {
                        // every item has been loaded
                        list_refresh?.setNoMoreData(true)
                    } else {
                        page++
                    }
                    isShow = false
                    list_refresh?.finishRefresh(true)
                    list_refresh?.finishLoadMore(true)

                }

                // Stops whichever indicator is running as failed; page is unchanged, so the retry
                // asks for the same page.
                override fun onFailure(code: Int, info: String) {
                    list_refresh?.finishRefresh(false)
                    list_refresh?.finishLoadMore(false)

                    load_error?.let {
                        it.showError(code, info, true) {
                            // The retry sends the flag as true again, as on the first request.
                            isShow = true
                            loadArticleList()
                        }
                    }
                }
            })
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }
}
