/*
 * Loads system messages page by page into a RecyclerView, with pull-to-refresh and load-more. The
 * first load and both listeners call getSystemMassageList, which reads the shared page counter.
 * Refresh resets that counter to 1. On success the list is either rebuilt (page 1) or appended
 * with a range-insert notification. The page advances only while fewer items than result.myCount
 * are loaded. Failures end both refresh animations and show an error view whose retry repeats the
 * request.
 */
package com.selrerel.party.building.massage.fragment

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.SystemMassageList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.massage.adapter.SystemMassageAdapter
import com.scwang.smart.refresh.layout.api.RefreshLayout
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.fragment_work_classify.*

/**
 * @explain: 【消息界面】系统消息fragment
 */
@PageLayout(layoutRes = R.layout.fragment_work_classify)
class SystemMassageFragment : BaseFragment(), SystemMassageAdapter.OnItemClickListener {

    val userToken: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    // 设置适配器
    var systemMassageAdapter: SystemMassageAdapter? = null

    // 设置数据
    private var lists: MutableList<SystemMassageList.MassageItem> = ArrayList()

    // 第一页
    private var page = 1
    // Besides being sent with each request, it fixes where appended rows are inserted.
    private val pageSize = 10

    // 是否显示正在加载
    private var isShow = true


    override fun initView() {

        list_recycler.layoutManager = LinearLayoutManager(mContext)

        // Resetting to 1 makes the success handler clear the list and rebuild the adapter.
        list_refresh.setOnRefreshListener(object : OnRefreshListener {
            override fun onRefresh(refreshLayout: RefreshLayout) {
                page = 1
                getSystemMassageList()
            }
        })

        // No increment here; the previous success already advanced page to the next one to fetch.
        list_refresh.setOnLoadMoreListener(object : OnLoadMoreListener {
            override fun onLoadMore(refreshLayout: RefreshLayout) {
                getSystemMassageList()
            }
        })

        getSystemMassageList()

    }

    /**
     * 获取系统消息列表
     */
    private fun getSystemMassageList() {
        SystemMassageList.getSystemMassageList(mContext, userToken, page, pageSize, isShow,
                object : ResultListener<SystemMassageList> {
                    override fun onSuccess(result: SystemMassageList) {
                        if (page == 1) {
                            lists.clear()
                            // Re-enables load-more in case an earlier load reached the end.
                            list_refresh?.setNoMoreData(false)
                        }
                        lists.addAll(result.row)
                        // A new adapter is built on page 1, or if none exists yet; it holds the
                        // same lists instance that later pages append to.
                        if (systemMassageAdapter == null || page == 1) {
                            systemMassageAdapter = SystemMassageAdapter(lists, null)
                            systemMassageAdapter?.setOnItemClickListener(this@SystemMassageFragment)
                            list_recycler?.adapter = systemMassageAdapter
                        } else {
                            systemMassageAdapter?.data = lists
                            // 新数据从上一页末尾开始插入
                            systemMassageAdapter?.notifyItemRangeInserted((page - 1) * pageSize, result.row.size)
                        }
                        // With myCount 25, loading page 3 brings lists to 25, so load-more is
                        // disabled and page stays 3; otherwise page moves on.
                        if (lists.size >= result.myCount) {
                            list_refresh?.setNoMoreData(true)
                        } else {
                            page++
                        }
                        // Only the first request, and any retry after an error, passes true.
                        isShow = false
                        list_refresh?.finishRefresh(true)
                        list_refresh?.finishLoadMore(true)
                    }

                    override fun onFailure(code: Int, info: String) {
                        list_refresh?.finishRefresh(false)
                        list_refresh?.finishLoadMore(false)
                        load_error?.apply {
                            // The retry re-enables isShow and requests the same page again, since
                            // page did not change on failure.
                            this.showError(code, info, true) {
                                isShow = true
                                getSystemMassageList()
                            }
                        }
                    }
                })
    }

    override fun initData() {

    }

    override fun setToolbar(savedInstanceState: Bundle?) {

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
