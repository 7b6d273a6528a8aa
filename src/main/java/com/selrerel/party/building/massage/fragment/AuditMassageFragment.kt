/*
 * Shows a paged, pull-to-refresh list of audit messages fetched with the stored user token, and
 * opens a detail screen when a row is tapped. initView wires the refresh and load-more gestures
 * and starts the first fetch. Every fetch runs through fetchAuditMassageList, which reads and
 * advances the shared page, lists and isShow state. An RxBus subscription made in initData removes
 * a row when an "audit_pass" notice arrives, and onDestroy drops that subscription under the same
 * class key.
 */
package com.selrerel.party.building.massage.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import io.reactivex.functions.Consumer
import com.selrerel.RxBus
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.AuditMassageList
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.massage.adapter.AuditMassageAdapter
import com.selrerel.party.building.massage.detail.AuditMassageDetailActivity
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_work_classify.*

@PageLayout(layoutRes = R.layout.fragment_work_classify)
class AuditMassageFragment : BaseFragment(), AuditMassageAdapter.OnItemClickListener {

    //用户token
    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    var auditMassageAdapter: AuditMassageAdapter? = null

    //初始化数据
    private var lists: MutableList<AuditMassageList.MassageItem> = mutableListOf()

    private var  page=1//初始页码

    private val pageSize=10//每页条数

    // Sent with each list request; true for the first load and for a retry from the error view,
    // false after any success.
    private var isShow=true

    override fun initData() {

        val subscription = RxBus.getInstance().subscribe(RxNotice::class.java, Consumer { notice: RxNotice ->
            if ("audit_pass"==notice.msg){//审核通过
                // Drops the row at the index carried by the notice, then refreshes the adapter.
                auditMassageAdapter?.data?.removeAt(notice.position)
                auditMassageAdapter?.notifyItemRemoved(notice.position)
                auditMassageAdapter?.notifyDataSetChanged()
            }
        }, Consumer<Throwable> { })
        // Keyed by the fragment class so onDestroy can remove it with the same key.
        RxBus.getInstance().addSubscription(AuditMassageFragment::class.java, subscription)

    }

    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        list_refresh.setOnRefreshListener(object : OnRefreshListener {//下拉刷新
            override fun onRefresh(refreshLayout: RefreshLayout) {
                // Going back to page 1 makes onSuccess clear lists and build a new adapter.
                page = 1
                fetchAuditMassageList()
            }
        })
        list_refresh.setOnLoadMoreListener(object : OnLoadMoreListener{//表示加载更多
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                // Uses the page value already advanced by the previous successful load.
                fetchAuditMassageList()
            }
        })
        fetchAuditMassageList()
    }

    /**
     * 加载审核消息列表
     */
    private fun fetchAuditMassageList(){
        AuditMassageList.getAuditMassageList(mContext, user_token, page, pageSize, isShow, object : ResultListener<AuditMassageList> {
            override fun onSuccess(result: AuditMassageList) {
                // A first-page result replaces everything, and load-more is switched back on in
                // case an earlier load had turned it off.
                if (page==1){
                    lists.clear()
                    list_refresh?.setNoMoreData(false)//重置加载状态
                }
                lists.addAll(result.row)
                if (auditMassageAdapter==null || page==1){
                    auditMassageAdapter = AuditMassageAdapter(lists, null)
                    auditMassageAdapter?.setOnItemClickListener(this@AuditMassageFragment)
                    list_recycler?.adapter = auditMassageAdapter
                }else if (auditMassageAdapter!=null && page!=1){//设置只有在分页的时候回调
                    auditMassageAdapter?.data = lists
                    // With page 2, pageSize 10 and 10 rows returned, this inserts 10 items
                    // starting at index 10.
                    auditMassageAdapter?.notifyItemRangeInserted((page - 1) * pageSize, result.row.size)
                }
                // Example: with myCount 25, page becomes 2 and then 3 while lists grows to 10 and
                // 20; once lists reaches 25, no-more-data is set and page stays 3.
                if (lists.size >= result.myCount) {
                    list_refresh?.setNoMoreData(true)//将不能再次加载（没有更多数据）
                } else {
                    page++
                }
                isShow=false
                // Both are finished because either gesture may have started this fetch.
                list_refresh?.finishRefresh(true)
                list_refresh?.finishLoadMore(true)

            }

            // On failure, page and lists stay unchanged, so a retry asks for the same page again
            // with isShow set to true.
            override fun onFailure(code: Int, info: String) {
                list_refresh?.finishRefresh(false)
                list_refresh?.finishLoadMore(false)
                load_error?.apply {
                    this.showError(code, info, true, { isShow=true;fetchAuditMassageList(); }) }
            }

        })
    }

    override fun onItem(position: Int, article_id: Int) {
        // Passes the row position along with the article id.
        startActivity(Intent(mContext,AuditMassageDetailActivity::class.java).putExtra("article_id",article_id)
            .putExtra("position",position))
    }

    override fun onDestroy() {
        // Removed before super.onDestroy so no notice reaches this fragment after it is destroyed.
        RxBus.getInstance().removeSubscription(AuditMassageFragment::class.java)
        super.onDestroy()
    }

}
