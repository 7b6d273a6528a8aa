package com.selrerel.party.building.work

import android.os.Bundle
import android.support.v7.widget.AppCompatEditText
import com.selrerel.RxBus
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.bean.VerifyList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.emptyOrNull
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.Preference
import com.selrerel.util.DateUtil
import com.selrerel.util.closePageAnim
import com.selrerel.util.topToast
import com.selrerel.util.setupToolbar
import kotlinx.android.synthetic.main.activity_publish_verify.*

/**
 * Publishes a fee-verification application (核销申请), or corrects / supplements the one passed
 * as "item" (sent as old_id). Up to eight materials, each a name, type and number; the three
 * lists go to the server comma-joined in step. A success posts "verify_publish" and closes.
 */
@PageLayout(R.layout.activity_publish_verify)
class PublishVerifyActivity : BaseActivity(), OnToolbarTwoClickListener {

    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    val organiz_code: String by Preference(Preference.preferenceName, Preference.organiz_code, "")

    private var item: VerifyList.VerifyItem? = null

    /** name, type and number of each material row */
    private val materialViews = mutableListOf<Array<AppCompatEditText>>()

    override fun initData() {
        item = intent?.getSerializableExtra("item") as VerifyList.VerifyItem?
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, if (item == null) "发布核销" else "修改核销", toolbar_left, true,
                null, toolbar_menu_char, true, "提交", false, this)
    }

    override fun initView() {
        materialViews.add(arrayOf(publish_verify_1_name, publish_verify_1_type, publish_verify_1_num))
        materialViews.add(arrayOf(publish_verify_2_name, publish_verify_2_type, publish_verify_2_num))
        materialViews.add(arrayOf(publish_verify_3_name, publish_verify_3_type, publish_verify_3_num))
        materialViews.add(arrayOf(publish_verify_4_name, publish_verify_4_type, publish_verify_4_num))
        materialViews.add(arrayOf(publish_verify_5_name, publish_verify_5_type, publish_verify_5_num))
        materialViews.add(arrayOf(publish_verify_6_name, publish_verify_6_type, publish_verify_6_num))
        materialViews.add(arrayOf(publish_verify_7_name, publish_verify_7_type, publish_verify_7_num))
        materialViews.add(arrayOf(publish_verify_8_name, publish_verify_8_type, publish_verify_8_num))

        publish_verify_date.setText(DateUtil.formatShortDate(System.currentTimeMillis()))
        item?.let {
            publish_verify_title.setText(it.title)
            publish_verify_content.setText(it.content)
            publish_verify_name.setText(it.apply_regsiter)
        }
    }

    private fun publish() {
        val title = publish_verify_title.text.toString().trim()
        val applyPerson = publish_verify_name.text.toString().trim()
        val commitTime = publish_verify_date.text.toString().trim()
        val content = publish_verify_content.text.toString().trim()

        if (!(title.emptyOrNull("请输入标题")
                        && applyPerson.emptyOrNull("请输入申请人")
                        && commitTime.emptyOrNull("请输入申请日期"))) {
            return
        }

        // A row counts when its name is filled; its type and number must then be filled too.
        val names = mutableListOf<String>()
        val types = mutableListOf<String>()
        val nums = mutableListOf<String>()
        for ((index, row) in materialViews.withIndex()) {
            val name = row[0].text.toString().trim()
            if (name.isEmpty()) continue
            val type = row[1].text.toString().trim()
            val num = row[2].text.toString().trim()
            if (!(type.emptyOrNull("请输入材料${index + 1}的类型")
                            && num.emptyOrNull("请输入材料${index + 1}的编号"))) {
                return
            }
            names.add(name)
            types.add(type)
            nums.add(num)
        }
        if (names.isEmpty()) {
            topToast("请输入材料名称")
            return
        }

        Operate.publishVerify(mContext, user_token, item?.charge_audit_id ?: 0, organiz_code, title, commitTime, applyPerson,
                names.joinToString(","), types.joinToString(","), nums.joinToString(","), content,
                item?.file_url ?: "", item?.file_name ?: "",
                object : ResultListener<Operate> {
                    override fun onSuccess(result: Operate) {
                        this@PublishVerifyActivity.topToast(result.msg)
                        // The verify list reloads on this notice.
                        RxBus.getInstance().post(RxNotice("verify_publish", 0))
                        onBackPressed()
                    }

                    override fun onFailure(code: Int, info: String) {
                        this@PublishVerifyActivity.loginOutTime(code, info)
                    }
                })
    }

    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onRightClick() {
        publish()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
