/*
 * Shows a paged, pull-to-refresh list of manager items for one menu, loaded by
 * ManagerList.getManagerList and drawn by ManagerAdapter. Refresh, load-more and the first load
 * all call the same loader, and page and lists decide whether each result replaces or extends the
 * list. An RxBus "approval_pass" notice reloads from page one, and item clicks open the unread or
 * detail screens.
 */
package com.selrerel.party.building.work.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.RxBus
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.ManagerList
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.isNotReadOnly
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.UnReadActivity
import com.selrerel.party.building.work.adapter.ManagerAdapter
import com.selrerel.party.building.work.detail.DownUpManagerDetailActivity
import com.selrerel.util.openPageAnim
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_work_classify.*

@PageLayout(layoutRes = R.layout.fragment_work_classify)
class DownUpClassifyFragment : BaseFragment(), ManagerAdapter.OnItemClickListener {

    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    val ischeck_person: Int by Preference(Preference.preferenceName, Preference.ischeck_person, 0)

    var managerAdapter: ManagerAdapter? = null

    // Fallback ids until initData overwrites both with the argument values or their defaults.
    private var typeId = 0
    private var menuId = 56
    // Passed with every request; true for the first load, after an approval notice and before a
    // retry, and set false after any successful load.
    private var isShow = true
    // Next page to request, starting at 1; refresh resets it, and a success advances it only while
    // more items remain.
    private var page = 1
    private val pageSize = 10
    private var lists: MutableList<ManagerList.ManagerItem> = ArrayList()
    // Each list has its own key: the lists of DownUpActivity and DownUpManagerActivity live at once.
    private val busKey = "DownUpClassifyFragment@" + System.identityHashCode(this)

    override fun setToolbar(savedInstanceState: Bundle?) {
        // An "approval_pass" notice clears the error view and reloads the list from page one.
        val disposable = RxBus.getInstance().subscribe(RxNotice::class.java, Consumer<RxNotice> { t ->
            if (t.msg == "approval_pass") {
                isShow = true
                load_error.hide()
                page = 1
                getManagerList()
            }
        }, Consumer<Throwable> { })

        // Stored under busKey so onDestroy removes exactly this subscription.
        RxBus.getInstance().addSubscription(busKey, disposable)
    }

    override fun initData() {
        arguments?.run {
            typeId = getInt("type_id", 1)
            menuId = getInt("menu_id", 56)
        }
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        list_refresh.setOnRefreshListener {
            page = 1
            getManagerList()
        }
        list_refresh.setOnLoadMoreListener {
            getManagerList()
        }
        getManagerList()
    }

    private fun getManagerList() {
        ManagerList.getManagerList(mContext, user_token, typeId, menuId, page, pageSize, isShow, object : ResultListener<ManagerList> {

            override fun onSuccess(result: ManagerList) {
                // A first-page result, from a refresh or a notice, discards the old items and
                // re-enables load-more.
                if (page == 1) {
                    lists.clear()
                    list_refresh?.run {
                        setNoMoreData(false)
                    }
                }
                lists.addAll(result.row)
                // Appends in place only for later pages of an existing adapter; otherwise a fresh
                // adapter over lists replaces the old one.
                if (managerAdapter != null && page != 1) {
                    managerAdapter?.data = lists
                    // page has already been advanced past the previously loaded pages
                    managerAdapter?.notifyItemRangeInserted((page - 1) * pageSize, result.row.size)
                } else {
                    managerAdapter = ManagerAdapter(lists, null)
                    managerAdapter?.listener = this@DownUpClassifyFragment
                    managerAdapter?.menu_id = typeId
                    managerAdapter?.type_id = menuId
                    list_recycler?.adapter = managerAdapter
                }
                // myCount is the server total. With pageSize 10 and myCount 23, pages 1 and 2
                // bring lists to 10 and 20 and move page to 3; page 3 brings 23, so load-more
                // closes and page stays 3.
                if (lists.size >= result.myCount) {
                    list_refresh?.run {
                        setNoMoreData(true)
                    }
                } else {
                    page++
                }
                isShow = false
                // Both are finished because either gesture may have started this load.
                list_refresh?.finishRefresh(true)
                list_refresh?.finishLoadMore(true)
            }

            override fun onFailure(code: Int, info: String) {
                // page is unchanged on failure, so the retry action requests the same page again.
                list_refresh?.finishRefresh(false)
                list_refresh?.finishLoadMore(false)
                load_error?.run {
                    this.showError(code, info, true) {
                        isShow = true
                        getManagerList()
                    }
                }
            }
        })
    }

    override fun onUnread(workInformationId: Int) {
        startActivity(Intent(mContext, UnReadActivity::class.java).putExtra("work_information_id", workInformationId).putExtra("isManager", true))
        mContext.openPageAnim()
    }

    override fun onItem(sendInformationId: Int, isReply: Boolean, isNoPass: Boolean) {
        startActivity(
            Intent(mContext, DownUpManagerDetailActivity::class.java)
                .putExtra("send_information_id", sendInformationId)
                .putExtra("isManager", true)
                .putExtra("isNoPass", isNoPass)
                .putExtra(
                    "isreply",
                    menuId == 57 && isReply && ischeck_person == 2 && isNotReadOnly()
                )
        )
        mContext.openPageAnim()
    }

    override fun onDestroy() {
        // Removing the subscription first stops notices from reloading a destroyed fragment.
        RxBus.getInstance().removeSubscription(busKey)
        super.onDestroy()
    }
}
