/*
 * Provides a form for a title and content that can be published directly through
 * Operate.publishDownUp or passed to MemberSelectActivity along with the current draft id. Drafts
 * arrive as DraftList.DraftItem events on RxBus. An unpublished draft fills the form and sets
 * transmitId, and a published one clears both. The bus subscription is registered in setToolbar
 * under the key "WorkDownFragment" and removed under the same key in onDestroy. The operate
 * controls are shown only when isNotReadOnly() is true.
 */
package com.selrerel.party.building.work.fragment

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.selrerel.RxBus
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.DraftList
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.emptyOrNull
import com.selrerel.party.building.manager.isNotReadOnly
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.DraftActivity
import com.selrerel.party.building.work.MemberSelectActivity
import com.selrerel.util.openPageAnim
import com.selrerel.util.topToast
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.fragment_down_up.*

@PageLayout(layoutRes = R.layout.fragment_down_up)
class WorkDownFragment: BaseFragment() {

    // Read through the Preference delegate with "" as the default, and passed as the token to
    // publishDownUp.
    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    // Taken from the "menu_id" argument, and stays 0 when there are no arguments or the key is
    // absent.
    private var menuId = 0
    // Stays 0 until a draft arrives on the bus. Sent with both publish and member selection, and
    // set back to 0 after a successful publish or send.
    private var transmitId = 0

    override fun initData() {
        arguments?.let {
            menuId = it.getInt("menu_id", 0)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        // Fill the form from a received draft, or clear it and its draft id once it is published
        val disposable = RxBus.getInstance().subscribe(DraftList.DraftItem::class.java, Consumer {
            if (!it.isIs_publish) {
                down_up_title.setText(it.title)
                down_up_content.setText(it.content)
                // Keeping the draft's id lets a later publish or send refer to that draft instead
                // of creating a new item.
                transmitId = it.send_information_id
            } else {
                down_up_title.setText("")
                down_up_content.setText("")
                transmitId = 0
            }
        }, Consumer<Throwable> { })
        // The key must match the one in onDestroy, or the subscription outlives the fragment.
        RxBus.getInstance().addSubscription("WorkDownFragment", disposable)
    }

    override fun initView() {
        if (isNotReadOnly()) {
            // GONE rather than INVISIBLE, so read-only users get no space reserved for the
            // controls.
            down_up_operate.visibility = View.VISIBLE
        } else {
            down_up_operate.visibility = View.GONE
        }

        down_up_draft.setOnClickListener {
            startActivity(Intent(requireContext(), DraftActivity::class.java))
            requireContext().openPageAnim()
        }

        down_up_save.setOnClickListener {
            publish()
        }

        down_up_send.setOnClickListener {
            val title = down_up_title.text.toString()
            val content = down_up_content.text.toString()

            // The member screen opens only when both checks return true, and && skips the content
            // check once the title check returns false.
            if (title.emptyOrNull("请输入标题")
                && content.emptyOrNull("请输入内容")) {
                // The receiving screen reads the extras "title", "transmit_id" and "content", so
                // these keys must stay in sync with it.
                startActivity(Intent(requireContext(), MemberSelectActivity::class.java)
                    .putExtra("title", title).putExtra("transmit_id", transmitId)
                    .putExtra("content", content))
            }
        }
    }

    private fun publish() {
        val title = down_up_title.text.toString()
        val content = down_up_content.text.toString()

        if (title.emptyOrNull("请输入标题")
            && content.emptyOrNull("请输入内容")) {
            // Sends the current transmitId, which is 0 when the form did not come from a draft.
            Operate.publishDownUp(requireContext(), user_token, title, content, "", transmitId, object: ResultListener<Operate> {
                override fun onSuccess(result: Operate) {
                    down_up_title.setText("")
                    down_up_content.setText("")
                    // Clearing the id after success makes the next publish start as a new item,
                    // not an update of the same draft.
                    transmitId = 0

                    mContext.topToast(result.msg)
                }
                override fun onFailure(code: Int, info: String) {
                    // The failure code and text go to loginOutTime, which decides how to react to
                    // them.
                    requireContext().loginOutTime(code, info)
                }
            })
        }
    }

    override fun onDestroy() {
        // Removed before super.onDestroy, using the same key as setToolbar.
        RxBus.getInstance().removeSubscription("WorkDownFragment")
        super.onDestroy()
    }
}
