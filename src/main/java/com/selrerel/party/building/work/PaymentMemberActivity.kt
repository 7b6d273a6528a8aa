/*
 * Fetches and lists payment task members for the code passed in the intent. initData reads "code"
 * and "title", setToolbar titles the page, and initView gives the RecyclerView a linear layout
 * before it starts the request. PaymentMemberList.getPaymentMemberList gets the context, the
 * stored user token, the code and a ResultListener. On success the rows go into a
 * PaymentMemberAdapter, and on failure load_error shows the error with a retry that repeats the
 * whole request.
 */
package com.selrerel.party.building.work

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.base.BaseActivity
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.PaymentMemberList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.adapter.PaymentMemberAdapter
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import kotlinx.android.synthetic.main.activity_payment_list.*

/**
 * 缴费任务+人员统计列表
 */
@PageLayout(R.layout.activity_payment_list)
class PaymentMemberActivity : BaseActivity() {
    // Delegated to Preference, so each read goes through the delegate, with "" as the default
    // value.
    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    // Null until the first successful load, so it tells onSuccess whether to create an adapter or
    // reuse one.
    private var paymentMemberAdapter: PaymentMemberAdapter? = null
    private lateinit var code: String
    private lateinit var title: String

    override fun initData() {
        intent?.let {
            // A missing "code" or "title" extra makes these non-null lateinit assignments throw.
            code = it.getStringExtra("code")
            title = it.getStringExtra("title")
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(
            toolbar = toolbar,
            titleView = toolbar_title,
            title = title,
            leftView = toolbar_left,
            showLeft = true,
            listener = object : ToolbarClickAdapter() {
                override fun onLeftClick() {
                    onBackPressed()
                }
            }
        )
    }

    override fun initView() {
        // The layout manager is set before loading, because the RecyclerView cannot lay out rows
        // from an adapter that arrives without one.
        list_recycler.layoutManager = LinearLayoutManager(mContext)

        loadPaymentMembers()
    }

    private fun loadPaymentMembers() {
        PaymentMemberList.getPaymentMemberList(
            mContext,
            user_token,
            code,
            object : ResultListener<PaymentMemberList> {
                override fun onSuccess(result: PaymentMemberList) {
                    // For example, the first success creates the adapter and attaches it. A later
                    // success, such as one after a retry, only swaps in the new rows and redraws
                    // the whole list with notifyDataSetChanged.
                    if (paymentMemberAdapter == null) {
                        paymentMemberAdapter = PaymentMemberAdapter(result.row, null)
                        list_recycler.adapter = paymentMemberAdapter
                    } else {
                        paymentMemberAdapter?.let {
                            it.data = result.row
                            it.notifyDataSetChanged()
                        }
                    }
                }

                override fun onFailure(errorCode: Int, info: String) {
                    // If load_error is null, the failure is dropped and no retry is offered.
                    load_error?.let {
                        // retry reloads the list
                        it.showError(errorCode, info, true) {
                            loadPaymentMembers()
                        }
                    }
                }
            }
        )
    }

    // The toolbar's left click routes here too, so every exit finishes and runs closePageAnim.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
