/*
 * Collects written feedback, checks it locally and sends it with the stored user token. The submit
 * button calls submitOpinions, which trims the text and lets isNullOrShort decide whether
 * Operate.opinions is called at all, so rejected input never reaches the network. Errors are
 * handed to loginOutTime.
 */
package com.selrerel.party.building.mine

import android.os.Bundle
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.util.KeyboardUtil
import com.selrerel.util.closePageAnim
import com.selrerel.util.topToast
import com.selrerel.util.setupToolbar
import com.selrerel.widget.LoadErrorView
import kotlinx.android.synthetic.main.activity_opinions.*

@PageLayout(layoutRes = R.layout.activity_opinions)
class OpinionsActivity : BaseActivity() {

    // Login token read from the preference store under USER_TOKEN and sent with every submission.
    val user_token by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    override fun initData() {
    }

    override fun initView() {
        //提交
        opinions_submit.setOnClickListener { submitOpinions() }
        //点击toolbar--隐藏软键盘
        toolbar.setOnClickListener { KeyboardUtil.hideSoftInput(this) }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title, R.string.string_opinions, toolbar_left, true, listener = object : ToolbarClickAdapter() {
            override fun onLeftClick() {
                onBackPressed()
            }
        })
    }

    private fun submitOpinions () {
        // Trimming first makes whitespace-only input count as empty, and the length rule counts
        // only trimmed text: "  abcd  " is 4 characters.
        val content = opinions_content.text.toString().trim()
        if (isNullOrShort(content)) {
            Operate.opinions(getActivity(), user_token, content, object : ResultListener<Operate> {
                override fun onSuccess(result: Operate) {
                    // The load_error view is reused to show the success message, and its retry
                    // callback is empty.
                    load_error.showCustomError(R.drawable.icon_successful, "提交成功", "感谢你对" + resources.getString(R.string.app_name) + "的关注与支持，我们会认真处理你的\n反馈，尽快修复和完善相关功能")
                            .setRetryListener(object : LoadErrorView.RetryListener {
                                override fun onRetry() {}
                            })
                }

                override fun onFailure(code: Int, info: String) {
                    this@OpinionsActivity.loginOutTime(code, info)
                }
            })

        }
    }

    // Returns true only when the text may be sent. An empty field shows the field's hint as a
    // toast. A 9-character text is rejected, while one of 10 characters passes.
    private fun isNullOrShort(content: String): Boolean {
        if (content.isEmpty()) {
            topToast(opinions_content.hint.toString())
            return false
        }

        if (content.length < 10) {
            topToast("最少要10个字呦～")
            return false
        }

        return true
    }

    // Finishes first, then plays the page-closing animation; the toolbar's left button also routes
    // here.
    override fun onBackPressed() {
        finish()
        closePageAnim()
    }
}
