/*
 * Shows a paged, pull-to-refresh list of committee entries for the menu id and organization code
 * taken from the fragment arguments. Refresh, load-more and initView all call getCommitteeList,
 * and every call shares page, lists and isShow. A success appends the rows and advances page while
 * lists is still below myCount. A refresh resets page to 1, so lists is cleared before the new
 * rows are added.
 */
package com.selrerel.party.building.home.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.CommitteeList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.adapter.CommitteeAdapter
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import kotlinx.android.synthetic.main.fragment_cefiro.*

@PageLayout(layoutRes = R.layout.fragment_cefiro)
class CommitteeFragment : BaseFragment() {
    private var menuId: Int = 0
    private lateinit var organizCode: String
    private var committeeAdapter: CommitteeAdapter? = null

    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    private var lists = mutableListOf<CommitteeList.CommitteeItem>()
    private var page = 1
    private val pageSize = 10
    private var isShow = true

    override fun initData() {
        arguments?.let {
            menuId = it.getInt("menu_id",0)
            // This must be set here, because getCommitteeList reads organizCode on the first
            // request that initView makes.
            organizCode = it.getString("organiz_code")
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        list_refresh.setOnRefreshListener {
            page = 1
            getCommitteeList()
        }
        list_refresh.setOnLoadMoreListener {
            getCommitteeList()
        }
        getCommitteeList()
    }

    private fun getCommitteeList(){
        CommitteeList.getCommitteeList(mContext, menuId, organizCode, user_token, page, pageSize, isShow, object : ResultListener<CommitteeList>{
            override fun onSuccess(result: CommitteeList) {
                if (page == 1){
                    lists.clear()
                    list_refresh?.setNoMoreData(false)
                }
                lists.addAll(result.row)
                // Page 1 always takes the else branch, so a refresh builds a new adapter instead
                // of notifying the old one.
                if (committeeAdapter != null && page != 1){
                    // With pageSize 10 and page 3, the new rows are announced from position 20,
                    // which matches lists only when each earlier page held 10 rows.
                    committeeAdapter?.data = lists
                    // the new page starts right after the items of the previous pages
                    committeeAdapter?.notifyItemRangeInserted((page - 1) * pageSize, result.row.size)
                }else{
                    committeeAdapter = CommitteeAdapter(lists,null)
                    list_recycler?.adapter = committeeAdapter
                }
                // Once lists reaches myCount, load-more stops and page stays as it is; otherwise
                // page moves on, for example from 2 to 3.
                if (lists.size >= result.myCount){
                    list_refresh?.setNoMoreData(true)
                }else{
                    page++
                }
                isShow = false
                list_refresh?.finishRefresh(true)
                list_refresh?.finishLoadMore(true)
            }

            override fun onFailure(errorCode: Int, errorInfo: String) {
                list_refresh?.finishRefresh(false)
                list_refresh?.finishLoadMore(false)
                load_error?.let {
                    // The retry callback sets isShow back to true and repeats the request for the
                    // same page, since only a success advances page.
                    it.showError(errorCode, errorInfo, true){
                        isShow = true
                        getCommitteeList()
                    }
                }

            }
        })
    }
}
