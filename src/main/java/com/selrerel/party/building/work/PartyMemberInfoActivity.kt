/*
 * initData reads isHave, party_member_id and title from the intent, and setToolbar and initView
 * then build the form from them. classifyViews links each selector to its type set. withClassify
 * loads a type set once and caches it in classifyMap, and showClassifyPopup reuses one PopupWindow
 * and view for every selector. Chosen ids live only in each view's tag; save checks them and
 * passes them to Operate.submitPartyMemberInfo together with the trimmed text fields.
 */
package com.selrerel.party.building.work

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.selrerel.RxBus
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.bean.PartyMemberInfo
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.bean.StatsClassify
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.emptyOrNull
import com.selrerel.party.building.manager.isNotReadOnly
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.adapter.StatsClassifyAdapter
import com.selrerel.util.closePageAnim
import com.selrerel.util.openPageAnim
import com.selrerel.util.topToast
import com.selrerel.util.setupToolbar
import kotlinx.android.synthetic.main.activity_party_member_info.*

/**
 * The party-member information form (党员基本信息). With isHave the record party_member_id is
 * loaded first; otherwise the form starts empty. The coded fields are picked from the statistics
 * type sets (their ids are kept in the view's tag), the yes/no fields are check boxes (1/0).
 * "保存" (shown when the user may edit) submits; a success posts "stats_change" and closes. A new
 * record's form also offers the records already filled in (PartyMemberActivity).
 */
@PageLayout(R.layout.activity_party_member_info)
class PartyMemberInfoActivity : BaseActivity(), OnToolbarTwoClickListener {

    // Sent as the token with every request this page makes.
    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    private var isHave = false
    // 0 when the intent has no party_member_id. A new record is submitted with this 0.
    private var partyMemberId = 0
    // Used both as the toolbar title and as the title passed on to PartyMemberActivity.
    private var title = ""

    /** each selector and the type set its entries come from */
    private val classifyViews = mutableMapOf<AppCompatTextView, Int>()
    // Cache keyed by type-set id. An entry is stored only after a successful load whose row is not
    // null.
    private val classifyMap = mutableMapOf<Int, List<StatsClassify.ClassifyItem>>()
    // Created on first use and then reused, so every selector shares one popup and one list view.
    private var classifyPop: PopupWindow? = null
    private var classifyView: View? = null

    override fun initData() {
        // When there is no intent, the run block is skipped and the defaults false, 0 and "" stay
        // in place.
        intent?.run {
            isHave = getBooleanExtra("isHave", false)
            partyMemberId = getIntExtra("party_member_id", 0)
            title = getStringExtra("title") ?: ""
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        // The save menu is shown only when isNotReadOnly is true; its click reaches onRightClick,
        // which calls save.
        setupToolbar(toolbar, toolbar_title, title, toolbar_left, true,
                null, toolbar_menu_char, isNotReadOnly(), R.string.save, false, this)
    }

    override fun initView() {
        // Keys are the selector views and values are the type-set ids passed to withClassify.
        // mutableMapOf keeps insertion order, so the loops over it run in this order.
        classifyViews[party_member_info_sex] = 1
        classifyViews[party_member_info_nation] = 2
        classifyViews[party_member_info_education] = 3
        classifyViews[party_member_info_category] = 4
        classifyViews[party_member_info_post] = 5
        classifyViews[party_member_info_state] = 6
        classifyViews[party_member_info_party_duty] = 9
        classifyViews[party_member_info_admin_duty] = 10

        val editable = isNotReadOnly()
        // Read-only users get disabled selectors, so the click listeners set here never fire for
        // them.
        for ((view, typeSetId) in classifyViews) {
            view.isEnabled = editable
            view.setOnClickListener {
                // Passes isShow true to StatsClassify.getStatsClassify on the first load. When the
                // set is already cached, the popup opens at once.
                withClassify(typeSetId, true) { showClassifyPopup(view, it) }
            }
        }
        // The free-text fields and check boxes follow the same edit rule as the selectors.
        listOf(party_member_info_name, party_member_info_branch, party_member_info_id_card, party_member_info_birthday,
                party_member_info_join_date, party_member_info_formal_date, party_member_info_phone,
                party_member_info_telephone, party_member_info_address, party_member_info_lost, party_member_info_lost_date,
                party_member_info_outgoing, party_member_info_outgoing_flow, party_member_info_flow_date,
                party_member_info_contacts, party_member_info_contacts_phone, party_member_info_input,
                party_member_info_input_date, party_member_info_social_organiz, party_member_info_native_place,
                party_member_info_stratum, party_member_info_title).forEach { it.isEnabled = editable }

        if (isHave) {
            getPartyMemberInfo()
        } else {
            // A new record's form leads to the records already filled in (the member list).
            party_member_info_list.visibility = View.VISIBLE
            party_member_info_list.setOnClickListener {
                startActivity(Intent(mContext, PartyMemberActivity::class.java).putExtra("title", title))
                openPageAnim()
            }
        }
    }

    private fun getPartyMemberInfo() {
        PartyMemberInfo.getPartyMemberInfo(mContext, user_token, partyMemberId, object : ResultListener<PartyMemberInfo> {
            override fun onSuccess(result: PartyMemberInfo) {
                // A null row leaves the form empty and shows no message.
                val item = result.row ?: return
                party_member_info_name.setText(item.real_name)
                party_member_info_branch.setText(item.party_branch)
                party_member_info_id_card.setText(item.identity_card_number)
                // The tag holds the id exactly as the record gives it. save later accepts it only
                // if it is an Int.
                party_member_info_sex.tag = item.sex
                party_member_info_nation.tag = item.nation
                party_member_info_birthday.setText(item.brithday)
                party_member_info_education.tag = item.education
                party_member_info_category.tag = item.person_category
                party_member_info_join_date.setText(item.join_party_date)
                party_member_info_formal_date.setText(item.become_formal_date)
                party_member_info_post.tag = item.post
                party_member_info_phone.setText(item.phone)
                party_member_info_telephone.setText(item.telephone)
                party_member_info_address.setText(item.address)
                party_member_info_state.tag = item.party_state
                // A flag counts as checked only when its value is 1; any other value leaves the
                // box unchecked.
                party_member_info_lost.isChecked = item.islost_member == 1
                party_member_info_lost_date.setText(item.lost_date)
                party_member_info_outgoing.isChecked = item.isoutgoing_member == 1
                party_member_info_outgoing_flow.setText(item.outgoing_flow)
                party_member_info_flow_date.setText(item.flow_date)
                party_member_info_contacts.setText(item.standby_contacts)
                party_member_info_contacts_phone.setText(item.standby_phone)
                party_member_info_party_duty.tag = item.party_duty
                party_member_info_admin_duty.tag = item.admin_duty
                party_member_info_input.isChecked = item.isinput_member == 1
                party_member_info_input_date.setText(item.input_date)
                party_member_info_social_organiz.setText(item.social_organiz)
                party_member_info_native_place.setText(item.native_place)
                party_member_info_stratum.setText(item.stratum)
                party_member_info_title.setText(item.title)

                // The stored ids are shown by their names once each type set is loaded.
                for ((view, typeSetId) in classifyViews) {
                    // These lookups pass isShow false, while the click path passes true.
                    withClassify(typeSetId, false) { list ->
                        list.firstOrNull { it.type_id == view.tag }?.let { view.text = it.type }
                    }
                }
            }

            override fun onFailure(code: Int, info: String) {
                // A failure goes to loginOutTime with its code and message, and the form keeps
                // whatever it already shows.
                this@PartyMemberInfoActivity.loginOutTime(code, info)
            }
        })
    }

    /** Runs [then] with the entries of a type set, loading and caching them on first use. */
    private fun withClassify(typeSetId: Int, isShow: Boolean, then: (List<StatsClassify.ClassifyItem>) -> Unit) {
        // With a cached list, then runs at once. Otherwise it runs later from the request
        // callback, or never if the request fails or the row is null.
        val cached = classifyMap[typeSetId]
        if (cached != null) {
            then(cached)
            return
        }
        StatsClassify.getStatsClassify(mContext, user_token, typeSetId, isShow, object : ResultListener<StatsClassify> {
            override fun onSuccess(result: StatsClassify) {
                val lists = result.row ?: return
                // The list is cached before then runs, so the next tap on a selector of this set
                // finds it in the cache.
                classifyMap[typeSetId] = lists
                then(lists)
            }

            override fun onFailure(code: Int, info: String) {
                this@PartyMemberInfoActivity.loginOutTime(code, info)
            }
        })
    }

    private fun showClassifyPopup(textView: AppCompatTextView, list: List<StatsClassify.ClassifyItem>) {
        // The popup view and its RecyclerView layout manager are made only once; only the adapter
        // changes for each selector.
        if (classifyView == null) {
            classifyView = LayoutInflater.from(mContext).inflate(R.layout.pop_data_retriecal, null, false)
            classifyView?.findViewById<RecyclerView>(R.id.list_recycler)?.layoutManager = LinearLayoutManager(mContext)
        }
        // A new adapter is made on every opening and bound to this textView, so a pick always
        // updates the selector that opened the popup.
        val adapter = StatsClassifyAdapter(list, null)
        adapter.setOnItemClickListener(object : StatsClassifyAdapter.OnItemClickListener {
            override fun onItemClick(item: StatsClassify.ClassifyItem) {
                classifyPop?.dismiss()
                // Writing both the text and the tag keeps the shown name and the submitted id in
                // step.
                textView.text = item.type
                textView.tag = item.type_id
            }
        })
        classifyView?.findViewById<RecyclerView>(R.id.list_recycler)?.adapter = adapter
        if (classifyPop == null) {
            // The popup is MATCH_PARENT wide and 300 px tall. The ColorDrawable background
            // together with isOutsideTouchable lets a touch outside close it, and isFocusable lets
            // the back key dismiss it.
            classifyPop = PopupWindow(classifyView, ViewGroup.LayoutParams.MATCH_PARENT, 300)
            classifyPop?.setBackgroundDrawable(ColorDrawable())
            classifyPop?.isOutsideTouchable = true
            classifyPop?.isFocusable = true
        }
        // Anchored 1 px below the tapped selector.
        classifyPop?.showAsDropDown(textView, 0, 1)
    }

    private fun checkClassify(view: AppCompatTextView, msg: String): Boolean {
        // Only an Int tag counts as chosen. A missing tag, or one of another type, fails and shows
        // msg.
        if (view.tag is Int) return true
        topToast(msg)
        return false
    }

    private fun save() {
        // Every text field is trimmed before checking and sending, so leading and trailing spaces
        // never reach Operate.submitPartyMemberInfo.
        val realName = party_member_info_name.text.toString().trim()
        val partyBranch = party_member_info_branch.text.toString().trim()
        val idCard = party_member_info_id_card.text.toString().trim()
        val birthday = party_member_info_birthday.text.toString().trim()
        val joinDate = party_member_info_join_date.text.toString().trim()
        val formalDate = party_member_info_formal_date.text.toString().trim()
        val phone = party_member_info_phone.text.toString().trim()
        val telephone = party_member_info_telephone.text.toString().trim()
        val address = party_member_info_address.text.toString().trim()
        // Check boxes become 1 or 0, the same values getPartyMemberInfo reads back with == 1.
        val isLost = if (party_member_info_lost.isChecked) 1 else 0
        val lostDate = party_member_info_lost_date.text.toString().trim()
        val isOutgoing = if (party_member_info_outgoing.isChecked) 1 else 0
        val outgoingFlow = party_member_info_outgoing_flow.text.toString().trim()
        val flowDate = party_member_info_flow_date.text.toString().trim()
        val contacts = party_member_info_contacts.text.toString().trim()
        val contactsPhone = party_member_info_contacts_phone.text.toString().trim()
        val isInput = if (party_member_info_input.isChecked) 1 else 0
        val inputDate = party_member_info_input_date.text.toString().trim()
        val socialOrganiz = party_member_info_social_organiz.text.toString().trim()
        val nativePlace = party_member_info_native_place.text.toString().trim()
        val stratum = party_member_info_stratum.text.toString().trim()
        val memberTitle = party_member_info_title.text.toString().trim()

        // Stops at the first failure, which is the only message shown.
        if (!(realName.emptyOrNull("请输入姓名") &&
                        partyBranch.emptyOrNull("请输入所在党支部") &&
                        idCard.emptyOrNull("请输入身份证号码") &&
                        checkClassify(party_member_info_sex, "请选择性别") &&
                        checkClassify(party_member_info_nation, "请选择民族") &&
                        birthday.emptyOrNull("请输入出生日期") &&
                        checkClassify(party_member_info_education, "请选择学历") &&
                        checkClassify(party_member_info_category, "请选择人员类别") &&
                        joinDate.emptyOrNull("请输入入党日期") &&
                        phone.emptyOrNull("请输入手机号码") &&
                        checkClassify(party_member_info_state, "请选择党籍状态") &&
                        (isLost == 0 || lostDate.emptyOrNull("请输入失联日期")) &&
                        (isOutgoing == 0 || (outgoingFlow.emptyOrNull("请输入外出流向") && flowDate.emptyOrNull("请输入外出日期"))) &&
                        (isInput == 0 || inputDate.emptyOrNull("请输入流入日期")))) {
            // Reached on the first failed check. When isLost is 0, the lost date is never checked,
            // so an empty one is sent as it is; the outgoing and input dates follow the same rule.
            // Fields that are not listed, such as formalDate and address, may be empty.
            return
        }

        // The required coded fields use a plain as Int cast, which checkClassify has already
        // allowed. post and the two duty fields are optional and fall back to 0 when unset.
        Operate.submitPartyMemberInfo(mContext, user_token, partyMemberId, realName, partyBranch, idCard,
                party_member_info_sex.tag as Int, party_member_info_nation.tag as Int, birthday,
                party_member_info_education.tag as Int, party_member_info_category.tag as Int, joinDate, formalDate,
                party_member_info_post.tag as? Int ?: 0, phone, telephone, address, party_member_info_state.tag as Int,
                isLost, lostDate, isOutgoing, outgoingFlow, flowDate, contacts, contactsPhone,
                party_member_info_party_duty.tag as? Int ?: 0, party_member_info_admin_duty.tag as? Int ?: 0,
                isInput, inputDate, socialOrganiz, nativePlace, stratum, memberTitle,
                object : ResultListener<Operate> {
                    override fun onSuccess(result: Operate) {
                        this@PartyMemberInfoActivity.topToast(result.msg)
                        // The party-member list reloads on this notice.
                        RxBus.getInstance().post(RxNotice("stats_change", 0))
                        // onBackPressed finishes the page, so the form closes only after a
                        // successful save.
                        onBackPressed()
                    }

                    override fun onFailure(code: Int, info: String) {
                        this@PartyMemberInfoActivity.loginOutTime(code, info)
                    }
                })
    }

    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onRightClick() {
        save()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
