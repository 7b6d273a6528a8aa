/*
 * Loads one audit record by the id passed in the intent and lets a reviewer act on it.
 * getVerifyDetail fills the applicant fields (infoList) and the material rows (viewList), then
 * stores the record's state; the length of organizCode (6 or 3), ischeckPerson and isNotReadOnly
 * decide which sections and buttons appear. Each of the three buttons maps the stored state to an
 * operate code for approvalVerify, which on success posts an RxBus notice and closes the page. On
 * the state-4 pass, isInfoComplete, the business type tag from getClassify/showClassify and
 * makeRemark together fill the shared addParam map before it is sent.
 */
package com.selrerel.party.building.work.detail

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import android.widget.PopupWindow

import com.selrerel.RxBus
import com.selrerel.base.BaseActivity
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.BusinessClassifyList
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.bean.VerifyDetail
import com.selrerel.party.building.bean.VerifyDetailView
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.emptyOrNull
import com.selrerel.party.building.manager.isNotReadOnly
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.setEdit
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.VerifyScheduleActivity
import com.selrerel.party.building.work.adapter.ClassifyAdapter
import com.selrerel.util.DateUtil
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import com.selrerel.util.openPageAnim
import com.selrerel.util.topToast
import kotlinx.android.synthetic.main.activity_verify_manager_detail.*

@PageLayout(layoutRes = R.layout.activity_verify_manager_detail)
class VerifyManagerDetailActivity : BaseActivity(), OnToolbarTwoClickListener {

    // Read in initData and 0 when the extra is missing. It is sent with every request and handed
    // on to the schedule page.
    private var chargeAuditId: Int = 0//审核id
    // Stays 0 until a load succeeds, so taps before then match no branch in any click handler and
    // do nothing.
    private var state: Int = 0//审核状态
    // Incremented once per material name during the load; makeRemark stops after this many rows.
    private var count: Int = 0//附件数量
    // Taken from the loaded row and sent as charge_check_id only on the state-4 pass.
    private var chargeCheckId: Int = 0//设置备注的id

    // The popup and its content view are created on the first showClassify call and reused
    // afterwards.
    private var classifyPop: PopupWindow? = null
    private var classifyView: View? = null

    override fun initData() {
        intent?.let {
            chargeAuditId = it.getIntExtra("charge_audit_id", 0)
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        // The right "进度" item only shows when organizCode has three characters; an unset
        // preference gives "" and hides it. Tapping it calls onRightClick.
        setupToolbar(toolbar, toolbar_title, R.string.string_detail, toolbar_left, true,
                rightView = toolbar_menu_char, showRight = organizCode.length == 3, rightContent = "进度", listener = this)
    }

    override fun initView() {
        // Rows 1 to 6 are built with five views, and rows 7 and 8 with six.
        viewList.add(VerifyDetailView(publish_verify_1_name, publish_verify_1_type, publish_verify_1_num, publish_verify_1_remark_layout, publish_verify_1_remark))
        viewList.add(VerifyDetailView(publish_verify_2_name, publish_verify_2_type, publish_verify_2_num, publish_verify_2_remark_layout, publish_verify_2_remark))
        viewList.add(VerifyDetailView(publish_verify_3_name, publish_verify_3_type, publish_verify_3_num, publish_verify_3_remark_layout, publish_verify_3_remark))
        viewList.add(VerifyDetailView(publish_verify_4_name, publish_verify_4_type, publish_verify_4_num, publish_verify_4_remark_layout, publish_verify_4_remark))
        viewList.add(VerifyDetailView(publish_verify_5_name, publish_verify_5_type, publish_verify_5_num, publish_verify_5_remark_layout, publish_verify_5_remark))
        viewList.add(VerifyDetailView(publish_verify_6_name, publish_verify_6_type, publish_verify_6_num, publish_verify_6_remark_layout, publish_verify_6_remark))
        // The extra view passed for rows 7 and 8 is the row container, which the load loop makes
        // visible only when a material fills that row.
        viewList.add(VerifyDetailView(publish_verify_7_name, publish_verify_7_type, publish_verify_7_num, publish_verify_7_layout, publish_verify_7_remark_layout, publish_verify_7_remark))
        viewList.add(VerifyDetailView(publish_verify_8_name, publish_verify_8_type, publish_verify_8_num, publish_verify_8_layout, publish_verify_8_remark_layout, publish_verify_8_remark))

        // The load runs after all eight rows exist, because the response loop indexes viewList by
        // material position, so a record can show at most eight materials.
        getVerifyDetail()

        verify_manager_detail_get.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Maps state 3, 7, 8 and 9 to operate codes 4, 12, 13 and 11. Any other state
                // ignores the tap.
                when (state) {
                    3 -> approvalVerify(4)
                    7 -> approvalVerify(12)
                    8 -> approvalVerify(13)
                    9 -> approvalVerify(11)
                }
            }
        })

        verify_manager_detail_pass.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Maps state 1 to 3, state 4 to 6 (with the edited fields), and states 6 and 10 to
                // 8.
                when (state) {
                    1 -> approvalVerify(3)
                    4 -> {
                        // This text is only checked for content. The value sent is the tag read
                        // below.
                        val business_type = verify_info_business_classiy.text.toString()
                        // isInfoComplete() clears addParam before refilling it, so it must run
                        // before business_type, remark and charge_check_id are added. Otherwise
                        // those three keys would be wiped.
                        if (isInfoComplete() &&
                                business_type.emptyOrNull("请选择业务种类")) {
                            // The tag holds the type_id set on load or by showClassify. The text
                            // check above only confirms a name is shown.
                            addParam["business_type"] = verify_info_business_classiy.tag.toString()
                            // The remark is the comma-joined remark texts of the loaded material
                            // rows, built by makeRemark.
                            addParam["remark"] = makeRemark()
                            addParam["charge_check_id"] = chargeCheckId
                            // Only this call sends a non-empty map. Every other action sends an
                            // empty one.
                            approvalVerify(6, addParam)
                        }
                    }
                    6 -> approvalVerify(8)
                    10 -> approvalVerify(8)
                }
            }
        })

        verify_manager_detail_refuse.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Maps state 1 to 2, state 4 to 5, and states 6 and 10 to 7.
                when (state) {
                    1 -> approvalVerify(2)
                    4 -> approvalVerify(5)
                    6 -> approvalVerify(7)
                    10 -> approvalVerify(7)
                }
            }
        })
    }

    private fun getVerifyDetail() {

        // Fills the views and sets state on success. A null row leaves the page blank and state at
        // 0.
        VerifyDetail.getVerifyDetail(getContext(), userToken, chargeAuditId, object : ResultListener<VerifyDetail> {
            override fun onSuccess(result: VerifyDetail) {
                result.row?.let {
                    chargeCheckId = it.charge_check_id
                    //编辑信息
                    infoList.add(VerifyDetailView(verify_info_edit1, "姓名", "apply_name", it.apply_name))
                    infoList.add(VerifyDetailView(verify_info_edit2, "政治面貌", "political_outlook", it.political_outlook))
                    infoList.add(VerifyDetailView(verify_info_edit3, "担任社会组织职务", "proposed_duty", it.proposed_duty))
                    infoList.add(VerifyDetailView(verify_info_edit4, "人事档案所在单位及地址", "archives", it.archives))
                    infoList.add(VerifyDetailView(verify_info_edit5, "党组织关系所在单位及地址", "party_organiz_relation", it.party_organiz_relation))
                    infoList.add(VerifyDetailView(verify_info_edit6, "党代表所属党组织", "belong_party_organiz", it.belong_party_organiz))
                    infoList.add(VerifyDetailView(verify_info_edit7, "党代表任期", "party_term_office", it.party_term_office))
                    infoList.add(VerifyDetailView(verify_info_edit8, "人大代表所属行政区划", "admin_zoning", it.admin_zoning))
                    infoList.add(VerifyDetailView(verify_info_edit9, "人大代表任期", "npc_term_office", it.npc_term_office))
                    infoList.add(VerifyDetailView(verify_info_edit10, "政协委员所属界别", "member_circles", it.member_circles))
                    infoList.add(VerifyDetailView(verify_info_edit11, "政协委员任期", "member_term_office", it.member_term_office))
                    infoList.add(VerifyDetailView(verify_info_edit12, "现任党内职务所在党组织名称", "party_duty_organiz", it.party_duty_organiz))
                    infoList.add(VerifyDetailView(verify_info_edit13, "现任党内职务名称", "party_duty_name", it.party_duty_name))
                    infoList.add(VerifyDetailView(verify_info_edit14, "机构名称", "organiz_name", it.organiz_name))
                    infoList.add(VerifyDetailView(verify_info_edit15, "社会信用代码", "credit_code", it.credit_code))
                    infoList.add(VerifyDetailView(verify_info_edit16, "住所", "address", it.address))
                    infoList.add(VerifyDetailView(verify_info_edit17, "所属联合单位名称", "union_party_name", it.union_party_name))
                    infoList.add(VerifyDetailView(verify_info_edit18, "法定代表人", "represent_person", it.represent_person))
                    // Pushes each loaded value into its edit view, so the reviewer starts from the
                    // stored data.
                    for (v in infoList) {
                        v.info.setText(v.data)
                    }
                    //申请信息
                    verify_manager_detail_title.setText(it.title)
                    verify_manager_detail_time.text = DateUtil.formatShortDate(it.create_time)
                    publish_verify_organize.text = it.org_name
                    publish_verify_name.text = it.apply_person
                    publish_verify_date.text = it.commit_time
                    verify_info_business_classiy.text = it.type_name//业务种类
                    // The tag holds the id that is sent back. showClassify replaces both the text
                    // and the tag when another type is picked.
                    verify_info_business_classiy.tag = it.business_type
                    //材料
                    val types = it.material_type.split(",")
                    val nums = it.material_number.split(",")
                    val names = it.material_name.split(",")
                    // A null remark becomes an empty list, so no stored remark is shown.
                    val remarks = it.remark?.split(",") ?: listOf()

                    for ((index, name) in names.withIndex()) {
                        val v = viewList[index]
                        v.name.text = name
                        v.type.text = types[index]
                        v.num.text = nums[index]
                        // Uses a safe call, so a row built without a container is left as it is.
                        v.layout?.visibility = View.VISIBLE

                        //附件数量
                        count++
                        if (organizCode.length == 6 && it.state == 4
                                && ischeckPerson == 2 && isNotReadOnly()) {//显示备注输入
                            // This is the reviewer's input mode. Every loaded row shows an empty,
                            // editable remark field, and makeRemark later collects its text.
                            v.remark_layout.visibility = View.VISIBLE
                        } else {
                            // remark may hold fewer entries than there are materials (or none).
                            // An empty entry between commas keeps that row's remark hidden.
                            if (index < remarks.size && remarks[index].isNotEmpty()) {//有备注就显示出来
                                v.remark_layout?.visibility = View.VISIBLE
                                v.remark.setText(remarks[index])
                                v.remark.setEdit(false)
                            }
                        }
                    }


                    //是否可编辑基本信息
                    for (v in infoList) {
                        // Applicant fields become editable only when ischeckPerson is 2 and the
                        // record is in state 4. Otherwise they are read-only.
                        v.info.setEdit(ischeckPerson == 2 && it.state == 4)
                    }

                    // State is stored after the views are filled. The button handlers read this
                    // value.
                    state = it.state
                    // A six-character code takes the first branch and a three-character code the
                    // second. Any other length changes no visibility here.
                    when (organizCode.length) {
                        6 -> {
                            // Past state 5, the applicant section is shown whatever the state
                            // branch below does.
                            if (it.state > 5) {
                                verify_info.visibility = View.VISIBLE
                            }
                            when (it.state) {
                                // For states 1 and 4, the action bar only appears for a checker
                                // (ischeckPerson 2) who is not read-only. In state 4 the editable
                                // applicant section is also shown, and the type list is fetched so
                                // the type field becomes tappable.
                                1,
                                4 -> {
                                    if (ischeckPerson == 2 && isNotReadOnly()) {
                                        if (it.state == 4) {
                                            verify_info.visibility = View.VISIBLE
                                            getClassify()
                                        }
                                        verify_manager_detail_operate.visibility = View.VISIBLE
                                    }
                                }
                                3,
                                7,
                                8,
                                9 -> {
                                    // state was just set to it.state, so only state 3 keeps the
                                    // layout's label. States 7, 8 and 9 are relabeled.
                                    if (state != 3) {
                                        verify_manager_detail_get.text = "确认通知"
                                    }
                                    if (isNotReadOnly()) {
                                        verify_manager_detail_get.visibility = View.VISIBLE
                                    }
                                    verify_manager_detail_operate.visibility = View.GONE
                                }
                                else -> {
                                    verify_manager_detail_operate.visibility = View.GONE
                                }
                            }
                        }
                        // For a three-character code, only states 6 and 10 offer actions, again
                        // only to a checker who is not read-only.
                        3 -> {
                            if (it.state > 5) {
                                verify_info.visibility = View.VISIBLE
                            }
                            when (it.state) {
                                6,
                                10 -> {
                                    if (ischeckPerson == 2 && isNotReadOnly()) {
                                        verify_manager_detail_operate.visibility = View.VISIBLE
                                    }
                                }
                                else -> {
                                    verify_manager_detail_operate.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }

            // On failure the views stay empty and state stays 0, so the buttons do nothing.
            override fun onFailure(code: Int, info: String) {
                this@VerifyManagerDetailActivity.loginOutTime(code, info)
            }
        })
    }

    /**审核的信息是否填写完毕*/
    private fun isInfoComplete(): Boolean {
        // Clearing first means fields left over from an earlier tap are not sent. The English note
        // above the caller covers why it must run before the extra keys are added.
        addParam.clear()
        for (v in infoList) {
            // Checks in infoList order. The first empty field shows its label in a toast and ends
            // the check with false, so nothing is sent.
            if (v.info.text.isNullOrEmpty()) {
                topToast("请输入${v.infoHint}")
                return false
            }
            // Each field is stored under its request key, for example "apply_name" for the first
            // one.
            addParam[v.paramName] = v.info.text.toString()
        }

        return true
    }

    /**设置备注*/
    private fun makeRemark(): String {
        // Example: count 3 and remarks "a", "" and "c" give "a,,c". Empty remarks keep their slot,
        // which matches the index-based split on load.
        var index = 0
        with(StringBuilder()) {
            this.delete(0, this.length)
            for (v in viewList) {
                // The post-increment compares before adding. With count 2, rows 0 and 1 are
                // appended and the third pass breaks.
                if (index++ >= count) {
                    break
                }
                this.append(v.remark.text).append(",")
            }
            // This drops the trailing comma. count is at least 1 (names always splits into one or
            // more entries), so at least one comma was appended.
            return this.deleteCharAt(this.lastIndex).toString()//去掉多余的逗号
        }
    }

    /** 获取业务种类*/
    private fun getClassify() {
        // On success, a tap on the type field opens showClassify with the fetched list. On
        // failure, a tap fetches the list again instead, so a second tap is needed once that fetch
        // succeeds.
        BusinessClassifyList.getBusinessClassifyList(getContext(), userToken, object : ResultListener<BusinessClassifyList> {
            override fun onSuccess(result: BusinessClassifyList) {
                verify_info_business_classiy.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        showClassify(verify_info_business_classiy, result.row)
                    }
                })
            }

            override fun onFailure(code: Int, info: String) {
                verify_info_business_classiy.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        getClassify()
                    }
                })
            }
        })
    }

    /**显示业务种类列表*/
    private fun showClassify(view: AppCompatTextView, list: List<BusinessClassifyList.ClassifyItem>) {
        // The content view and its layout manager are set up once. Later calls only swap the
        // adapter.
        if (classifyView == null) {
            classifyView = LayoutInflater.from(getContext()).inflate(R.layout.pop_data_retriecal, null, false)
            classifyView?.findViewById<RecyclerView>(R.id.list_recycler)?.apply {
                layoutManager = LinearLayoutManager(getContext())
            }
        }
        // A new adapter is built on each call, so the popup always shows the list passed in.
        val adapter = ClassifyAdapter(list, null)
        adapter.setOnClassifyClickListener(object : ClassifyAdapter.OnClassifyClickListener {
            override fun onClassifyClick(item: BusinessClassifyList.ClassifyItem) {
                classifyPop?.dismiss()
                // The text and tag set here are what the state-4 pass reads; the tag becomes
                // business_type.
                view.text = item.type_name
                view.tag = item.type_id
            }
        })

        classifyView?.findViewById<RecyclerView>(R.id.list_recycler)?.apply {
            this.adapter = adapter
        }
        if (classifyPop == null) {
            // The popup fills the width with a fixed height of 350 pixels.
            classifyPop = PopupWindow(classifyView, FrameLayout.LayoutParams.MATCH_PARENT, 350)
            // A background drawable is set together with outside-touchable and focusable, so a tap
            // outside or Back closes the popup.
            classifyPop?.setBackgroundDrawable(ColorDrawable())
            classifyPop?.isOutsideTouchable = true
            classifyPop?.isFocusable = true
        }
        // Anchored one pixel below the type field.
        classifyPop?.showAsDropDown(view, 0, 1)

    }


    // Every call in this activity passes only operateType and, for code 6, the map, so the notice
    // and reason strings are always sent empty.
    private fun approvalVerify(
            operateType: Int,
            map: Map<String, Any> = hashMapOf(),
            pretrialRefuseReason: String = "",//未通过理由
            fristNotice: String = "", //一审通知
            finalNotice: String = "",//终审通知
            pretrialNotice: String = "",//预审通知
            applyRegsiter: String = ""//是否登记备案
    ) {

        Operate.approvalVerify(getContext(), userToken, chargeAuditId, operateType, map,
                pretrialRefuseReason, fristNotice, finalNotice, pretrialNotice, applyRegsiter,
                object : ResultListener<Operate> {
                    override fun onSuccess(result: Operate) {
                        topToast(result.msg)

                        // Other screens listening on RxBus for "verify_publish" are told about the
                        // change before this page closes.
                        RxBus.getInstance().post(RxNotice("verify_publish", 0))
                        onBackPressed()
                    }

                    override fun onFailure(code: Int, info: String) {
                        // A failed action leaves the page open, so the reviewer can tap again.
                        getContext().loginOutTime(code, info)
                    }
                })
    }

    override fun onRightClick() {
        // Uses the same extra key that initData reads, so the schedule page gets this record's id.
        startActivity(Intent(getContext(), VerifyScheduleActivity::class.java).putExtra("charge_audit_id", chargeAuditId))
        openPageAnim()
    }

    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // finish runs after super, followed by the closing animation. The toolbar's back button
        // and a finished action both come through here.
        finish()
        closePageAnim()
    }

    /**材料视图*/
    val viewList = mutableListOf<VerifyDetailView>()
    /**审批信息数据*/
    val infoList = mutableListOf<VerifyDetailView>()

    // Each preference is read through its delegate, falling back to "" or 0 when it is unset.
    val userToken: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    val organizCode: String by Preference(Preference.preferenceName, Preference.organiz_code, "")

    // A value of 2 is required to edit fields and to see the action bar.
    val ischeckPerson: Int by Preference(Preference.preferenceName, Preference.ischeck_person, 0)

    // Shared by isInfoComplete, which refills it, and the state-4 pass, which adds three keys and
    // sends it.
    private val addParam = hashMapOf<String, Any>()

}
