/*
 * Shows a paged, pull-to-refresh list of messages awaiting the user's approval, fetched with the
 * stored user token. initView wires refresh and load-more to getApprovalMassageList, whose success
 * handler either rebuilds the adapter (page 1) or appends, then advances page. A removal handler
 * registered with RxBus in initData deletes a row by the position carried in an "approval_pass"
 * notice; tapping an item passes its position to the detail activity. The subscription is keyed by
 * this class and dropped in onDestroy.
 */
package com.selrerel.party.building.massage.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.RxBus
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ApprovalMassageList
import com.selrerel.party.building.bean.ApprovalMassageList.MassageItem
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.massage.adapter.ApprovalMassageAdapter
import com.selrerel.party.building.massage.detail.ApprovalMassageDetailActivity
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_work_classify.*

/**
 * 待我审核
 */
@PageLayout(R.layout.fragment_work_classify)
class ApprovalMassageFragment : BaseFragment(), ApprovalMassageAdapter.OnItemClickListener {


    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    private var lists: MutableList<MassageItem> = mutableListOf()

    var approvalMassageAdapter: ApprovalMassageAdapter? = null

    private var page = 1

    private val display = 10


    // Passed to every request; true for the first load and for retries after a failure, false
    // after any success.
    private var isShow: Boolean = true


    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initData() {

        RxBus.getInstance().addSubscription(ApprovalMassageFragment::class.java, RxBus.getInstance().subscribe(RxNotice::class.java, Consumer<RxNotice> {
            if (it.msg == "approval_pass") {
                // Deletes by index from the adapter's data, so the notice's position must still
                // point at the same row.
                approvalMassageAdapter?.data?.removeAt(it.position)
                approvalMassageAdapter?.notifyItemRemoved(it.position)
                approvalMassageAdapter?.notifyDataSetChanged()
            }
        }, Consumer<Throwable> { }))

    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)

        list_refresh.setOnRefreshListener(OnRefreshListener {
            // Resetting page makes onSuccess clear the accumulated list and build a fresh adapter.
            page = 1
            getApprovalMassageList()
        })
        list_refresh.setOnLoadMoreListener(OnLoadMoreListener {
            getApprovalMassageList()
        })
        getApprovalMassageList()
    }


    private fun getApprovalMassageList() {
        ApprovalMassageList.getApprovalMassageList(mContext, user_token, page, display, isShow, object : ResultListener<ApprovalMassageList> {
            override fun onSuccess(result: ApprovalMassageList) {
                if (page == 1) {
                    lists.clear()
                    list_refresh?.setNoMoreData(false)
                }
                lists.addAll(result.row)
                if (null == approvalMassageAdapter || page == 1) {
                    approvalMassageAdapter = ApprovalMassageAdapter(lists, null)
                    approvalMassageAdapter?.setOnItemClickListener(this@ApprovalMassageFragment)
                    list_recycler?.adapter = approvalMassageAdapter
                } else {
                    // Appending path: the earlier rows stay bound and only the new ones are
                    // announced.
                    approvalMassageAdapter?.data = (lists)
                    // Insert start assumes full earlier pages, e.g. page 3 with display 10 inserts
                    // from index 20.
                    approvalMassageAdapter?.notifyItemRangeInserted((page - 1) * display, result.row.size)

                }
                // myCount is compared with everything loaded so far; e.g. myCount 25 and 25 rows
                // stops load-more, keeping page unchanged.
                if (lists.size >= result.myCount) {
                    list_refresh?.setNoMoreData(true)
                } else {
                    // page therefore always names the next page to request.
                    page += 1
                }
                isShow = false
                list_refresh?.finishRefresh(true)
                list_refresh?.finishLoadMore(true)

            }

            // page is left untouched on failure, so both the retry below and the next pull
            // re-request the same page.
            override fun onFailure(code: Int, info: String) {
                list_refresh?.finishRefresh(false)
                list_refresh?.finishLoadMore(false)
                load_error?.apply {
                    this.showError(code, info, true) {
                        isShow = true
                        getApprovalMassageList()
                    }
                }
            }
        })
    }

    override fun onItem(position: Int, work_information_id: Int, ischeck: Int) {
        startActivity(
                Intent(mContext, ApprovalMassageDetailActivity::class.java)
                        .putExtra("work_information_id", work_information_id)
                        .putExtra("position", position)
                        .putExtra("ischeck", ischeck)
        )
    }

    override fun onDestroy() {
        RxBus.getInstance().removeSubscription(ApprovalMassageFragment::class.java)
        super.onDestroy()
    }
}
