/*
 * Shows the member list fetched with the stored user token, and reloads it whenever an RxNotice
 * with message "stats_change" arrives on RxBus. initData reads the title from the intent and
 * registers that subscription under this class's key, and onDestroy removes it by the same key.
 * The title is lateinit, so it must be set before setToolbar reads it. reloadList builds a fresh
 * adapter on each success, and on failure the error view offers a retry that calls reloadList
 * again. Tapping a member opens PartyMemberInfoActivity for that member's info_id.
 */
package com.selrerel.party.building.work

import android.content.Intent
import android.os.Bundle
import com.selrerel.RxBus
import com.selrerel.base.BaseActivity
import com.selrerel.annotation.PageLayout
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.PartyMemberList
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.work.adapter.PartyMemberAdapter
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import com.selrerel.util.openPageAnim
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_party_member.*

/**
 * Function    : party member list
 */
@PageLayout(R.layout.activity_party_member)
class PartyMemberActivity : BaseActivity(), PartyMemberAdapter.OnItemClickListener {

    private lateinit var title : String

    // Read through the Preference delegate under USER_TOKEN, with an empty-string default.
    val user_token : String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    override fun initData() {
        intent?.let {
            // Only assigned when an intent is present; if it is not, the later read of the
            // lateinit title throws.
            title = it.getStringExtra("title")
        }
        // Any other RxNotice message is ignored, and stream errors are swallowed by the empty
        // error consumer.
        val subscription = RxBus.getInstance().subscribe(RxNotice::class.java,
                Consumer {
                    if(it.msg == "stats_change"){
                        reloadList()
                    }
                }, Consumer<Throwable> { })
        RxBus.getInstance().addSubscription(this@PartyMemberActivity::class.java, subscription)
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, title,
                toolbar_left, true,
                listener = object : ToolbarClickAdapter(){
                    override fun onLeftClick() {
                        onBackPressed()
                    }
                })
    }

    override fun initView() {
        reloadList()
    }

    private fun reloadList(){
        PartyMemberList.getPartyMemberList(getContext(), user_token, true,
                object : ResultListener<PartyMemberList>{
                    override fun onSuccess(result: PartyMemberList) {
                        // A new adapter replaces the previous one on every reload, so the sidebar
                        // is rebound to the list each time.
                        party_member_list.adapter = PartyMemberAdapter(result.row, this@PartyMemberActivity)
                        sidebar.setListView(party_member_list)
                    }

                    override fun onFailure(code: Int, info: String) {
                        load_error?.let {
                            // The retry lambda re-enters reloadList, so the user can retry as
                            // often as needed; nothing is shown if load_error is null.
                            it.showError(code, info, true) { reloadList() }
                        }
                    }

                })
    }

    override fun onItem(item: PartyMemberList.MemberItem) {
        // The member's info_id travels under the key party_member_id, together with a fixed isHave
        // flag and page title.
        startActivity(Intent(getContext(), PartyMemberInfoActivity::class.java)
                .putExtra("isHave", true).putExtra("party_member_id", item.info_id)
                .putExtra("title", "党员基本信息汇总表"))
        openPageAnim()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }

    override fun onDestroy() {
        // Removed with the class key used in initData, before the base class tears down.
        RxBus.getInstance().removeSubscription(this@PartyMemberActivity::class.java)
        super.onDestroy()
    }
}
