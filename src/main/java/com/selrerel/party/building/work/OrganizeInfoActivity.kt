/*
 * Loads one organization record into an editable form, lets the user change it and submits it
 * back. On start, OrganizeInfo.getOrganizeInfo is called with the stored token and organiz_code.
 * Its result fills the text fields and check boxes, and stores type ids in the tags of the two
 * selector views. bindClassifyViews then fetches or reuses each selector's list, turns the stored
 * id into display text and attaches a popup picker. editViews pairs every form view with a kind
 * code that drives both locking and selector binding, and classifyMap caches the fetched lists per
 * set id. The toolbar's right button first unlocks the form; a later tap validates everything and
 * calls Operate.submitOrganizeInfo.
 */
package com.selrerel.party.building.work

import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.PopupWindow

import com.selrerel.base.BaseActivity
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.EditView
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.bean.OrganizeInfo
import com.selrerel.party.building.bean.StatsClassify
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.manager.emptyOrNull
import com.selrerel.party.building.manager.isNotReadOnly
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.setClick
import com.selrerel.party.building.manager.setEdit
import com.selrerel.party.building.work.adapter.StatsClassifyAdapter
import com.selrerel.util.ValidatorUtil
import com.selrerel.util.closePageAnim
import com.selrerel.util.DateUtil
import com.selrerel.util.setupToolbar
import com.selrerel.util.topToast
import kotlinx.android.synthetic.main.activity_organize_info.*

@PageLayout(layoutRes = R.layout.activity_organize_info)
class OrganizeInfoActivity : BaseActivity(), OnToolbarTwoClickListener {

    // Both values are read through the Preference delegate; user_token goes to every request made
    // here, while organiz_code is only used to load the record.
    val user_token by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    val organiz_code by Preference(Preference.preferenceName, Preference.organiz_code, "")

    // Starts false and is set to true by the first right-button tap; nothing here sets it back, so
    // every later tap goes to save().
    private var isEdit = false
    // Becomes true only after a record has been applied; until then the classify lists are used
    // for hints and pickers only, and no stored id is turned into display text.
    private var isLoaded = false

    // Kind -2 marks a text input, -1 a check box, and any other value is a classify set id (7 and
    // 8 here) that is passed to loadClassify as typeSetId.
    override fun initView() {
        editViews.add(EditView(-2, organize_info_name))
        editViews.add(EditView(7, organize_info_classify))
        editViews.add(EditView(-2, organize_info_code))
        editViews.add(EditView(-2, organize_info_num))
        editViews.add(EditView(-2, organize_info_party_num))
        editViews.add(EditView(-2, organize_info_woman_num))

        editViews.add(EditView(-2, organize_info_28_num))
        editViews.add(EditView(-2, organize_info_35_num))
        editViews.add(EditView(-2, organize_info_democratic_num))
        editViews.add(EditView(-2, organize_info_minority_num))
        editViews.add(EditView(-1, organize_info_union))
        editViews.add(EditView(-1, organize_info_womans))
        editViews.add(EditView(-1, organize_info_match))
        editViews.add(EditView(-1, organize_info_no))
        editViews.add(EditView(-2, organize_info_instructor))
        editViews.add(EditView(-2, organize_info_instructor_phone))
        editViews.add(EditView(-2, organize_info_instructor_email))
        editViews.add(EditView(-2, organize_info_up_name))
        editViews.add(EditView(-2, organize_info_party_name))
        editViews.add(EditView(8, organize_info_party_classify))
        editViews.add(EditView(-2, organize_info_party_secretary))
        editViews.add(EditView(-2, organize_info_party_contact_name))
        editViews.add(EditView(-2, organize_info_party_contact_phone))

        // Every field starts locked once editViews holds them. The failure branch of
        // loadOrganizeInfo unlocks them through onRightClick.
        setEditable(false)
    }

    // The right view is shown only when isNotReadOnly() is true; onRightClick later replaces its
    // "编辑" label with the save string.
    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, intent.getStringExtra("title"), toolbar_left, true,
                rightView = toolbar_menu_char, showRight = isNotReadOnly(), rightContent = "编辑", listener = this)
    }

    override fun initData() {
        loadOrganizeInfo()
    }

    // Stays attached to a selector view and chooses, on every tap, between fetching that
    // selector's list and showing the cached one. The tag is captured when bindClassifyViews runs,
    // so it is the id that was stored at that moment.
    private class ClassifyClickListener(private val editView: EditView,
                                        private val textView: AppCompatTextView,
                                        private val tag: Any?,
                                        private val activity: OrganizeInfoActivity) : View.OnClickListener {
        override fun onClick(view: View) {
            // A tap on a selector whose list is not cached yet starts the fetch; loadClassify
            // opens the popup once the list has arrived (isShow marks a tap).
            if (activity.classifyMap[editView.classify] == null) {
                // The captured tag is passed on so that, if a record is loaded by the time the
                // list arrives, the id can still be matched to display text.
                activity.loadClassify(textView, editView.classify, true, tag)
            } else {
                activity.showClassifyPopup(textView, editView.classify, activity.classifyMap[editView.classify])
            }
        }
    }

    // Filled in the order of initView. setEditable and bindClassifyViews cast each view according
    // to its kind, so a view added with the wrong kind fails with a ClassCastException when it is
    // cast.
    private val editViews = mutableListOf<EditView>()

    // Keyed by classify set id. An entry is written only when loadClassify receives a non-null row
    // and is never removed, so each list is fetched at most once after it has succeeded.
    private val classifyMap = mutableMapOf<Int, List<StatsClassify.ClassifyItem>>()

    // Runs on both the success and the failure path of loadOrganizeInfo, and handles only the
    // selector entries.
    private fun bindClassifyViews() {

        for (item in editViews) {
            if (item.classify == -2 || item.classify == -1) {
                continue
            }

            val textView = item.view as AppCompatTextView
            // On the success path this is the id that loadOrganizeInfo stored in the tag; on the
            // failure path no id has been stored here.
            val tag = textView.tag
            if (classifyMap[item.classify] == null) {
                loadClassify(textView, item.classify, tag = tag)
            } else {
                // When the list is cached, the stored id is mapped to text straight away. For
                // example, tag 3 with an item whose type_id is 3 shows that item's type and keeps
                // 3 in the tag.
                if (isLoaded) {
                    classifyMap[item.classify]?.forEach { m ->
                        if (tag == m.type_id) {
                            textView.text = m.type
                            textView.tag = m.type_id
                        }
                    }
                }
                val lists = classifyMap[item.classify]
                // The hint shows the first entry's type while nothing has been chosen.
                textView.hint = lists?.get(0)?.type
            }

            // Each call installs a new listener, which replaces the previous one.
            textView.setOnClickListener(ClassifyClickListener(item, textView, tag, this))
        }
    }

    // One popup, its inflated view and the current adapter are shared by both selectors; only the
    // adapter changes between uses.
    private var classifyPop: PopupWindow? = null
    private var classifyView: View? = null
    private var classifyAdapter: StatsClassifyAdapter? = null

    private fun showClassifyPopup(textView: AppCompatTextView,
                                  classify: Int,
                                  list: List<StatsClassify.ClassifyItem>?) {

        if (classifyView == null) {
            classifyView = LayoutInflater.from(getContext()).inflate(R.layout.pop_data_retriecal, null, false)
            classifyView?.findViewById<RecyclerView>(R.id.list_recycler)?.layoutManager = LinearLayoutManager(getContext())
        }

        // A new adapter is built on every show because its click handler must write into the
        // textView of this call, not into the one from the previous show.
        classifyAdapter = StatsClassifyAdapter(list, null)
        classifyAdapter?.setOnItemClickListener(object : StatsClassifyAdapter.OnItemClickListener {
            override fun onItemClick(item: StatsClassify.ClassifyItem) {
                classifyPop?.dismiss()

                textView.text = item.type
                // The tag holds type_id, which save() later reads back with an Int cast.
                textView.tag = item.type_id
            }
        })

        classifyView?.findViewById<RecyclerView>(R.id.list_recycler)?.adapter = classifyAdapter

        if (classifyPop == null) {
            // Full width, and a height of 300 pixels, since PopupWindow sizes are in pixels.
            classifyPop = PopupWindow(classifyView, ViewGroup.LayoutParams.MATCH_PARENT, 300)
            // A background drawable set together with isOutsideTouchable lets a tap outside the
            // popup dismiss it; isFocusable lets the popup take focus while it is open.
            classifyPop?.setBackgroundDrawable(ColorDrawable())
            classifyPop?.isOutsideTouchable = true
            classifyPop?.isFocusable = true
        }

        // Anchored under the tapped selector, shifted down by 1 pixel.
        classifyPop?.showAsDropDown(textView, 0, 1)
    }

    // isShow is true only when the call comes from a tap. When row is null, nothing is cached, so
    // the next tap fetches the list again.
    private fun loadClassify(textView: AppCompatTextView, typeSetId: Int, isShow: Boolean = false, tag: Any? = 0) {

        StatsClassify.getStatsClassify(getContext(), user_token, typeSetId, isShow,
                object : ResultListener<StatsClassify> {
                    override fun onSuccess(result: StatsClassify) {
                        val lists = result.row ?: return
                        if (isLoaded) {
                            for (m in lists) {
                                // The tag is a boxed value, so == compares by equals; a stored 3
                                // matches an item whose type_id equals 3.
                                if (tag == m.type_id) {
                                    textView.text = m.type
                                    textView.tag = m.type_id
                                }
                            }
                        }
                        classifyMap[typeSetId] = lists
                        // The list is cached before the popup opens, so later taps go straight to
                        // showClassifyPopup.
                        if (isShow) showClassifyPopup(textView, typeSetId, lists)
                    }

                    override fun onFailure(code: Int, info: String) {
                        getContext().loginOutTime(code, info)
                    }
                })
    }

    // classify -2: text input, -1: check box, otherwise a classify selector
    private fun setEditable(editable: Boolean) {
        for (item in editViews) {
            if (item.classify == -2) {
                val v = item.view as AppCompatEditText
                v.setEdit(editable)
            } else if (item.classify == -1) {
                val v = item.view as CheckBox
                // With isClickable false, taps no longer toggle the box, but isChecked can still
                // be set from code, as loadOrganizeInfo does.
                v.isClickable = editable
            } else {
                val v = item.view as AppCompatTextView
                v.setClick(editable)
            }
        }
    }

    override fun onLeftClick() {
        onBackPressed()
    }

    // The failure path of loadOrganizeInfo also calls this, which unlocks the form at once; in
    // that case the user's first tap already saves.
    override fun onRightClick() {
        if (isEdit) {
            save()
        } else {
            isEdit = true
            setEditable(true)

            // The menu item is only shown when isNotReadOnly() is true, so its label is only changed
            // under that same condition.
            if (isNotReadOnly()) {
                toolbar_menu_char.text = getString(R.string.save)
            }
        }
    }

    // Reads every field as text. The && chain below stops at the first check that fails, and each
    // check shows its own message, so the order of the checks is the order in which problems are
    // reported.
    private fun save() {//提交

        val social_organiz_name = organize_info_name.text.toString()
        val social_organiz_type = organize_info_classify.text.toString()
        val social_organiz_code = organize_info_code.text.toString()
        val employee_count = organize_info_num.text.toString()
        val employee_party_number = organize_info_party_num.text.toString()

        val employee_female_number = organize_info_woman_num.text.toString()
        val employee_young_member = organize_info_28_num.text.toString()
        val employee_old_member = organize_info_35_num.text.toString()
        val employee_democratic_number = organize_info_democratic_num.text.toString()
        val employee_minority = organize_info_minority_num.text.toString()

        // This builds a comma-terminated list of the checked indices. For example, union and match
        // checked gives "0,2,". With nothing checked it stays empty and fails the emptyOrNull
        // below.
        var isbuild_organiz = ""
        // The indices 0 to 3 are the same digits that loadOrganizeInfo looks for with contains
        // when it restores the boxes.
        if (organize_info_union.isChecked) {
            isbuild_organiz += "0,"
        }
        if (organize_info_womans.isChecked) {
            isbuild_organiz += "1,"
        }
        if (organize_info_match.isChecked) {
            isbuild_organiz += "2,"
        }
        if (organize_info_no.isChecked) {
            isbuild_organiz += "3,"
        }

        val party_instructor = organize_info_instructor.text.toString()
        val party_instructor_phone = organize_info_instructor_phone.text.toString()
        val party_instructor_email = organize_info_instructor_email.text.toString()
        val up_organiz_name = organize_info_up_name.text.toString()
        val party_organiz_name = organize_info_party_name.text.toString()
        val party_organiz_type = organize_info_party_classify.text.toString()
        val party_organiz_secretary = organize_info_party_secretary.text.toString()
        val party_organiz_linkman = organize_info_party_contact_name.text.toString()
        val party_linkman_phone = organize_info_party_contact_phone.text.toString()

        if (social_organiz_name.emptyOrNull("请输入社会组织名称") &&
                validateChinese(social_organiz_name, "请输入正确的社会组织名称") &&
                social_organiz_type.emptyOrNull("请选择社会组织分类") &&
                social_organiz_code.emptyOrNull("请输入社会组织统一信用代码") &&
                employee_count.emptyOrNull("请输入从业人员总数") &&
                employee_party_number.emptyOrNull("请输入从业人员中党员总数") &&
                employee_female_number.emptyOrNull("请输入从业人员中女性人数") &&
                employee_young_member.emptyOrNull("请输入从业人员中28周岁以下团员人数") &&
                employee_old_member.emptyOrNull("请输入从业人员中年满28周岁至35周岁以下团员人数") &&
                employee_democratic_number.emptyOrNull("请输入从业人员中民主党派人数") &&
                employee_minority.emptyOrNull("请输入从业人员中少数民族人数") &&
                isbuild_organiz.emptyOrNull("请选择是否建立群团组织") &&
                party_instructor.emptyOrNull("请输入党建指导员") &&
                validateChinese(party_instructor, "请输入正确的党建指导员") &&
                party_instructor_phone.emptyOrNull("请输入党建指导员联系电话") &&
                party_instructor_email.emptyOrNull("请输入党建指导员邮箱") &&
                validateEmail(party_instructor_email) &&
                up_organiz_name.emptyOrNull("请输入上级党组织名称") &&
                validateChinese(up_organiz_name, "请输入正确的上级党组织名称") &&
                party_organiz_name.emptyOrNull("请输入党组织名称") &&
                validateChinese(party_organiz_name, "请输入正确的党组织名称") &&
                party_organiz_type.emptyOrNull("请选择组织类别") &&
                party_organiz_secretary.emptyOrNull("请输入党组织书记") &&
                validateChinese(party_organiz_secretary, "请输入正确的党组织书记") &&
                party_organiz_linkman.emptyOrNull("请输入党组织联系人") &&
                validateChinese(party_organiz_linkman, "请输入正确的党组织联系人") &&
                party_linkman_phone.emptyOrNull("请输入党组织联系人联系电话")
        ) {

            // In this code the selector text is written only together with the tag, both in the
            // popup click and in the isLoaded matching. So a selector text that passed emptyOrNull
            // comes with a type_id in its tag.
            val social_organiz_type_id = organize_info_classify.tag as Int

            val party_organiz_type_id = organize_info_party_classify.tag as Int

            // social_organiz_id is 0 unless a record was loaded; with a loaded record it carries
            // that record's id.
            Operate.submitOrganizeInfo(getContext(), user_token, social_organiz_id,
                    social_organiz_name, social_organiz_type_id, social_organiz_code,
                    employee_count.toInt(), employee_party_number.toInt(),
                    employee_female_number.toInt(), employee_young_member.toInt(),
                    employee_old_member.toInt(), employee_democratic_number.toInt(),
                    employee_minority.toInt(), isbuild_organiz,
                    party_instructor, party_instructor_phone, party_instructor_email,
                    up_organiz_name, party_organiz_name, party_organiz_type_id,
                    party_organiz_secretary, party_organiz_linkman, party_linkman_phone,
                    object : ResultListener<Operate> {
                        override fun onSuccess(result: Operate) {
                            // On success the page closes through onBackPressed, which also
                            // finishes the activity.
                            onBackPressed()
                        }

                        override fun onFailure(code: Int, info: String) {
                            getContext().loginOutTime(code, info)
                        }
                    })
        }
    }

    // This shows the message itself and returns false, so it slots into the && chain the same way
    // emptyOrNull does.
    private fun validateChinese(text: String, message: String): Boolean {
        return if (ValidatorUtil.isChinese(text)) true else {
            topToast(message)
            false
        }
    }

    // Follows the same toast-and-false pattern as validateChinese, with a fixed message for the
    // instructor email.
    private fun validateEmail(email: String): Boolean {
        return if (ValidatorUtil.isEmail(email)) true else {
            topToast("请输入正确的党建指导员邮箱")
            false
        }
    }

    // Set only from a loaded record and sent unchanged with save().
    private var social_organiz_id = 0
    private fun loadOrganizeInfo() {

        OrganizeInfo.getOrganizeInfo(getContext(), user_token, organiz_code,
                object : ResultListener<OrganizeInfo> {
                    override fun onSuccess(result: OrganizeInfo) {

                        // No record opens the empty form, as a "no data" answer does.
                        val item = result.row ?: return onFailure(1, result.msg ?: "")

                        //社会组织
                        organize_info_name.setText(item.social_organiz_name)
                        // Only the id is stored here; bindClassifyViews turns it into text once
                        // the list is available.
                        organize_info_classify.tag = item.social_organiz_type

                        organize_info_code.setText(item.social_organiz_code)
                        organize_info_num.setText(item.employee_count.toString())
                        organize_info_party_num.setText(item.employee_party_number.toString())
                        organize_info_woman_num.setText(item.employee_female_number.toString())

                        organize_info_28_num.setText(item.employee_young_member.toString())
                        organize_info_35_num.setText(item.employee_old_member.toString())
                        organize_info_democratic_num.setText(item.employee_democratic_number.toString())
                        organize_info_minority_num.setText(item.employee_minority.toString())

                        val build = item.isbuild_organiz

                        // The check uses contains on single digits, so "0,2," checks union and
                        // match. This works because every index is one character long.
                        if (build.contains("0")) {
                            organize_info_union.isChecked = true
                        }
                        if (build.contains("1")) {
                            organize_info_womans.isChecked = true
                        }
                        if (build.contains("2")) {
                            organize_info_match.isChecked = true
                        }
                        if (build.contains("3")) {
                            organize_info_no.isChecked = true
                        }

                        organize_info_instructor.setText(item.party_instructor)
                        organize_info_instructor_phone.setText(item.party_instructor_phone)
                        organize_info_instructor_email.setText(item.party_instructor_email)

                        //直属党组织
                        organize_info_up_name.setText(item.up_organiz_name)

                        organize_info_party_name.setText(item.party_organiz_name)
                        organize_info_party_secretary.setText(item.party_organiz_secretary)
                        organize_info_party_contact_name.setText(item.party_organiz_linkman)
                        organize_info_party_contact_phone.setText(item.party_linkman_phone)
                        organize_info_party_classify.tag = item.organiz_type

                        // The summary date is shown only when a record exists; the failure path
                        // hides this view.
                        organize_info_time.text = "汇总日期 ${DateUtil.formatShortDate(item.create_time)}"

                        // This must be set before bindClassifyViews below, or the stored ids would
                        // not be turned into selector text.
                        isLoaded = true
                        social_organiz_id = item.social_organiz_id

                        bindClassifyViews()
                    }

                    override fun onFailure(code: Int, info: String) {
                        // Code 2 goes to loginOutTime. Any other code, including the 1 used above
                        // for a missing row, opens an empty form that is already in edit mode.
                        if (code != 2) {
                            organize_info_time.visibility = View.GONE
                            onRightClick()
                            // With isLoaded still false, this only fetches lists, sets hints and
                            // attaches pickers; no selector text is filled in.
                            bindClassifyViews()
                        } else {
                            getContext().loginOutTime(code, info)
                        }
                    }
                })
    }

    // The left toolbar button and a successful save both come here, so each of them finishes the
    // activity and then runs closePageAnim.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
