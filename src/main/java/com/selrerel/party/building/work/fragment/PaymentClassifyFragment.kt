/*
 * Shows payment entries for one organization code and menu, and lets the user move to another
 * screen or send a payment notice for an entry. The arguments supply menu_id, type_id and code,
 * and the code falls back to the organization code stored in preferences. initView sends the
 * single request, and pull-to-refresh is turned off. Tapping a row either opens another classify
 * screen one level down or opens the member screen, depending on type_id. The notice button opens
 * a dialog, and only its right button sends the notice request.
 */
package com.selrerel.party.building.work.fragment

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.bean.PaymentList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.util.OnDialogClickListener
import com.selrerel.party.building.util.showNoticeDialog
import com.selrerel.party.building.work.PaymentClassifyActivity
import com.selrerel.party.building.work.PaymentMemberActivity
import com.selrerel.party.building.work.adapter.PaymentClassifyAdapter
import com.selrerel.util.openPageAnim
import com.selrerel.util.topToast
import kotlinx.android.synthetic.main.fragment_payment_classify.*

@PageLayout(layoutRes = R.layout.fragment_payment_classify)
class PaymentClassifyFragment : BaseFragment(), PaymentClassifyAdapter.OnItemClickListener {

    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    // Used only as the fallback for code when the arguments do not provide one.
    val organiz_code: String by Preference(Preference.preferenceName, Preference.organiz_code, "")

    // Each getInt call in initData passes the current value as its default. A missing key
    // therefore leaves 0, and a missing "type_id" makes row taps open PaymentClassifyActivity.
    private var menu_id = 0
    private var type_id = 0
    private lateinit var code: String
    private var paymentClassifyAdapter: PaymentClassifyAdapter? = null

    override fun initData() {
        arguments.apply {
            menu_id = getInt("menu_id", menu_id)
            type_id = getInt("type_id", type_id)
            // Bundle.getString with a default returns organiz_code when the key is absent or
            // mapped to null.
            code = getString("code", organiz_code)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(mContext)
        // With refresh turned off, the list is requested only from initView and from the error
        // view's retry.
        list_refresh.setEnableRefresh(false)
        getPaymentList()
    }

    private fun getPaymentList() {
        PaymentList.getPaymentList(mContext, user_token, menu_id, code, true, object : ResultListener<PaymentList> {
            override fun onSuccess(result: PaymentList) {
                if (paymentClassifyAdapter == null) {
                    paymentClassifyAdapter = PaymentClassifyAdapter(result.row, null)
                    paymentClassifyAdapter?.menu_id = menu_id
                    paymentClassifyAdapter?.type_id = type_id
                    paymentClassifyAdapter?.listener = this@PaymentClassifyFragment
                    list_recycler?.adapter = paymentClassifyAdapter
                } else {
                    paymentClassifyAdapter?.data = result.row
                    paymentClassifyAdapter?.notifyDataSetChanged()
                }
            }

            override fun onFailure(code: Int, info: String) {
                load_error?.also {
                    // The retry action reruns the same request with the current menu_id and code.
                    it.showError(code, info, true) { getPaymentList() }
                }
            }
        })
    }

    // When type_id is 0, the entry's code becomes the next screen's code and menu_id is carried
    // over. When it is 3, the member screen opens instead. Any other value starts no activity.
    override fun onItem(item: PaymentList.PaymentItem) {
        if (type_id == 0)
            startActivity(Intent(mContext, PaymentClassifyActivity::class.java)
                    .putExtra("code", item.code)
                    .putExtra("title", item.organiz_name)
                    .putExtra("menu_id", menu_id))
        else if (type_id == 3) {
            startActivity(Intent(mContext, PaymentMemberActivity::class.java)
                    .putExtra("code", item.code)
                    .putExtra("title", item.organiz_name))
        }
        // This runs after both branches and also when neither one matched.
        mContext.openPageAnim()
    }

    override fun onNotice(item: PaymentList.PaymentItem) {
        // isCancel is false, and the notice is sent only from onRight. The amount goes to both the
        // dialog and the request as the string form of party_money.
        mContext.showNoticeDialog(money = item.party_money.toString(), isCancel = false, listener = object : OnDialogClickListener {
            override fun onRight() {
                Operate.noticePayment(mContext, user_token, item.party_money.toString(), item.code, object : ResultListener<Operate> {
                    override fun onSuccess(result: Operate) {
                        // On success, the message from the server response is shown as a top
                        // toast.
                        mContext.topToast(result.msg)
                    }

                    override fun onFailure(code: Int, info: String) {
                        // The failure code and info are passed to loginOutTime, which handles
                        // them.
                        mContext.loginOutTime(code, info)
                    }
                })
            }
        })
    }
}
