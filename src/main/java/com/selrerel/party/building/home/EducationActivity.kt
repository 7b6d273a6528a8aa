/*
 * Shows a paged, pull-to-refresh list of education videos for the edu_id and title passed in the
 * intent. Each page is requested with page and pageSize. Page 1 replaces the list and rebuilds the
 * adapter, while later pages are appended and announced as an inserted range. Paging stops once
 * the loaded count reaches the server's myCount. Tapping an item opens the detail page for its
 * article id.
 */
package com.selrerel.party.building.home

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.EduVideoList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.adapter.EduVideoAdapter
import com.selrerel.party.building.home.detail.EducationDetailActivity
import com.selrerel.party.building.manager.showError
import com.selrerel.util.closePageAnim
import com.selrerel.util.openPageAnim
import com.selrerel.util.setupToolbar
import com.scwang.smart.refresh.layout.api.RefreshLayout
import kotlinx.android.synthetic.main.activity_education.*

@PageLayout(layoutRes = R.layout.activity_education)
class EducationActivity : BaseActivity(), EduVideoAdapter.OnItemClickListener {

    private var eduVideoAdapter: EduVideoAdapter? = null
    // Stays 0 when the intent has no edu_id extra.
    private var eduId = 0
    private var lists: MutableList<EduVideoList.EduVideoItem> = mutableListOf()
    // Next page to request. It starts at 1, is reset to 1 on refresh and only advances after a
    // successful load that still leaves more data.
    private var page = 1
    private val pageSize = 10
    // True for the first request and for retries after an error, and false after any success. It
    // is passed through to each request.
    private var isShow = true

    override fun initData() {
        eduId = intent?.getIntExtra("edu_id", 0) ?: 0
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(
                toolbar,
                toolbar_title,
                intent?.getStringExtra("title"),
                toolbar_left,
                showRight = false,
                listener = object : ToolbarClickAdapter() {
                    override fun onLeftClick() {
                        onBackPressed()
                    }
                })
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(context)
        list_refresh.setOnRefreshListener(object : com.scwang.smart.refresh.layout.listener.OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getEduVideoList()
            }
        })
        list_refresh.setOnLoadMoreListener(object : com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Requests the current value of page, which the last successful load already
                // advanced.
                getEduVideoList()
            }
        })
        getEduVideoList()
    }

    private fun getEduVideoList() {
        EduVideoList.getEduVideoList(context, eduId, page, pageSize, isShow, object : ResultListener<EduVideoList> {
            override fun onSuccess(result: EduVideoList) {
                if (page == 1) {
                    lists.clear()
                    list_refresh?.setNoMoreData(false)
                }
                lists.addAll(result.row)
                if (eduVideoAdapter == null || page == 1) {
                    eduVideoAdapter = EduVideoAdapter(lists, null).apply {
                        setOnItemClickListener(this@EducationActivity)
                    }
                    list_recycler.adapter = eduVideoAdapter
                } else {
                    eduVideoAdapter?.data = lists
                    // The insert offset assumes every earlier page held a full pageSize of rows.
                    // Example with myCount 23: page 2 inserts 10 rows at index 10, and page 3
                    // inserts 3 rows at index 20.
                    eduVideoAdapter?.notifyItemRangeInserted((page - 1) * pageSize, result.row.size)
                }
                // Continuing the example, the list reaches 23 after page 3, so no more data is
                // flagged and page stays at 3. After page 1 or 2 it is below 23, so page advances
                // instead.
                if (lists.size >= result.myCount) {
                    list_refresh?.setNoMoreData(true)
                } else {
                    page += 1
                }

                isShow = false
                list_refresh?.finishRefresh(true)
                list_refresh?.finishLoadMore(true)
            }

            override fun onFailure(code: Int, info: String) {
                // Both finish calls are made because the failed request may have come from either
                // a refresh or a load-more.
                list_refresh?.finishRefresh(false)
                list_refresh?.finishLoadMore(false)
                load_error?.run {
                    // The retry callback sets isShow back to true and requests the same page
                    // again, since page is only changed on success.
                    this.showError(code, info, true) {
                        isShow = true
                        getEduVideoList()
                    }
                }
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }

    override fun onItem(articleId: Int) {
        // Passes the clicked item's id to the detail page as "article_id".
        startActivity(Intent(context, EducationDetailActivity::class.java).putExtra("article_id", articleId))
        openPageAnim()
    }
}
