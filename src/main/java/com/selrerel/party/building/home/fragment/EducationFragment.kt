/*
 * Shows a paged, pull-to-refresh list of education videos and opens a detail page when an item is
 * tapped. Refresh, load-more and initView all call getEducationList, and every call shares page,
 * lists and isShow. A success appends the rows and advances page while lists is below myCount. On
 * page 1 it builds a new adapter with this fragment as its click listener.
 */
package com.selrerel.party.building.home.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.EduVideoList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.adapter.EduVideoAdapter
import com.selrerel.party.building.home.detail.EducationDetailActivity
import com.selrerel.party.building.manager.showError
import com.selrerel.util.openPageAnim
import kotlinx.android.synthetic.main.fragment_policy.*

@PageLayout(layoutRes = R.layout.fragment_policy)
class EducationFragment : BaseFragment(), EduVideoAdapter.OnItemClickListener {
    private var eduVideoAdapter: EduVideoAdapter? = null

    private var lists = mutableListOf<EduVideoList.EduVideoItem>()
    private var page = 1
    private val pageSize = 10
    private var isShow = true

    override fun initData() {
    }

    override fun setToolbar(savedInstanceState: Bundle?) {}

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        list_refresh.setOnRefreshListener {
            page = 1
            getEducationList()
        }
        list_refresh.setOnLoadMoreListener {
            getEducationList()
        }
        getEducationList()
    }

    private fun getEducationList(){
        // This tab lists the videos of education type 1.
        EduVideoList.getEduVideoList(mContext, 1, page, pageSize, isShow, object : ResultListener<EduVideoList>{
            override fun onSuccess(result: EduVideoList) {
                if (page == 1){
                    lists.clear()
                    list_refresh?.setNoMoreData(false)
                }
                lists.addAll(result.row)
                // Page 1 always takes the else branch, so a refresh builds a new adapter and
                // registers this fragment as its listener again.
                if (eduVideoAdapter != null && page != 1){
                    // With pageSize 10 and page 2, the new rows are announced from position 10,
                    // which matches lists only when page 1 held 10 rows.
                    eduVideoAdapter?.data = lists
                    // the new page starts right after the items of the previous pages
                    eduVideoAdapter?.notifyItemRangeInserted((page - 1) * pageSize, result.row.size)
                }else{
                    eduVideoAdapter = EduVideoAdapter(lists,null).apply {
                        setOnItemClickListener(this@EducationFragment)
                    }
                    list_recycler?.adapter = eduVideoAdapter
                }
                // Once lists reaches myCount, load-more stops and page is left unchanged.
                if (lists.size >= result.myCount){
                    list_refresh?.setNoMoreData(true)
                }else{
                    page++
                }
                isShow = false
                list_refresh?.finishRefresh(true)
                list_refresh?.finishLoadMore(true)
            }

            // Both refresh and load-more are closed as failed, since either one may have started
            // this request.
            override fun onFailure(errorCode: Int, errorInfo: String) {
                list_refresh?.finishRefresh(false)
                list_refresh?.finishLoadMore(false)
                load_error?.let {
                    // Retry sets isShow back to true and requests the same page again, as only a
                    // success advances page.
                    it.showError(errorCode, errorInfo, true){
                        isShow = true
                        getEducationList()
                    }
                }
            }
        })
    }

    // The adapter calls this with the tapped article id, which is passed as the article_id extra
    // to EducationDetailActivity.
    override fun onItem(articleId: Int) {
        startActivity(Intent(mContext, EducationDetailActivity::class.java)
                .putExtra("article_id",articleId))
        mContext.openPageAnim()
    }
}
