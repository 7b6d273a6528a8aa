package com.selrerel.party.building.work

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.bean.UnReadList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.adapter.UnReadAdapter
import com.selrerel.util.closePageAnim
import com.selrerel.util.topToast
import com.selrerel.util.setupToolbar
import com.scwang.smart.refresh.layout.listener.OnLoadMoreListener
import com.scwang.smart.refresh.layout.listener.OnRefreshListener
import kotlinx.android.synthetic.main.activity_unread.*

/**
 * The people who have not read a directive or report (isManager) or a work post. Paged like the
 * other lists; a manager can remind each of them.
 */
@PageLayout(R.layout.activity_unread)
class UnReadActivity : BaseActivity(), UnReadAdapter.OnItemClickListener {

    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    private var informationId = 0
    private var isManager = false
    private var unReadItems = mutableListOf<UnReadList.UnReadItem>()
    private var unReadAdapter: UnReadAdapter? = null
    private var page = 1
    private val pageSize = 10
    private var isShow = true

    override fun initData() {
        intent?.run {
            informationId = getIntExtra("work_information_id", 0)
            isManager = getBooleanExtra("isManager", false)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, "未读人员", toolbar_left, true, null, toolbar_menu_char, false, null, false,
                object : ToolbarClickAdapter() {
                    override fun onLeftClick() {
                        onBackPressed()
                    }
                })
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        list_refresh.setOnRefreshListener(OnRefreshListener {
            page = 1
            getUnReadList()
        })
        list_refresh.setOnLoadMoreListener(OnLoadMoreListener {
            getUnReadList()
        })
        getUnReadList()
    }

    private fun getUnReadList() {
        UnReadList.getUnReadList(mContext, user_token, isManager, informationId, page, pageSize, isShow, object : ResultListener<UnReadList> {
            override fun onSuccess(result: UnReadList) {
                // Page 1 replaces the rows; later pages append after them.
                if (page == 1) {
                    unReadItems.clear()
                    list_refresh?.setNoMoreData(false)
                }
                unReadItems.addAll(result.row)
                if (unReadAdapter != null && page != 1) {
                    unReadAdapter?.data = unReadItems
                    unReadAdapter?.notifyItemRangeInserted(unReadItems.size - result.row.size, result.row.size)
                } else {
                    unReadAdapter = UnReadAdapter(unReadItems, null, isManager)
                    unReadAdapter?.setOnItemClickListener(this@UnReadActivity)
                    list_recycler.adapter = unReadAdapter
                }
                if (unReadItems.size >= result.myCount) {
                    list_refresh?.setNoMoreData(true)
                } else {
                    page++
                }
                isShow = false
                list_refresh?.finishRefresh(true)
                list_refresh?.finishLoadMore(true)
            }

            override fun onFailure(code: Int, info: String) {
                list_refresh?.finishRefresh(false)
                list_refresh?.finishLoadMore(false)
                load_error?.let {
                    it.showError(code, info, true) {
                        isShow = true
                        getUnReadList()
                    }
                }
            }
        })
    }

    // 提醒未读人员
    override fun onNotice(item: UnReadList.UnReadItem) {
        Operate.unReadNotice(mContext, user_token, item.user_id.toString(), informationId, object : ResultListener<Operate> {
            override fun onSuccess(result: Operate) {
                this@UnReadActivity.topToast(result.msg)
            }

            override fun onFailure(code: Int, info: String) {
                this@UnReadActivity.loginOutTime(code, info)
            }
        })
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
