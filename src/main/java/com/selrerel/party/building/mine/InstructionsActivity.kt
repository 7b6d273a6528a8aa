/*
 * Shows the usage instructions as one image loaded from the server into a WebView that initView
 * creates and places in the instructions_img container. The page is a small inline HTML document
 * whose img source is the BASE_URL manifest meta-data value followed by instructions.png. The
 * WebView is held in a field so onDestroy can detach, clear and destroy it.
 */
package com.selrerel.party.building.mine

import android.os.Bundle

import com.selrerel.base.BaseActivity
import com.selrerel.annotation.PageLayout
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.util.setupToolbar
import com.selrerel.util.closePageAnim
import com.selrerel.util.ManifestUtil
import com.selrerel.party.building.R
import com.tencent.smtt.sdk.WebView
import kotlinx.android.synthetic.main.activity_instructions.*

@PageLayout(layoutRes = R.layout.activity_instructions)
class InstructionsActivity : BaseActivity() {

    private var webView: WebView? = null

    override fun initData() {}

    override fun setToolbar(savedInstanceState: Bundle?) =
        setupToolbar(toolbar, toolbar_title, "使用说明", toolbar_left, true,
            listener = object : ToolbarClickAdapter() {
                override fun onLeftClick() {
                    onBackPressed()
                }
            })

    override fun initView() {
        webView = WebView(getContext()).apply {
            loadDataWithBaseURL(null, "<html>\n" +
                    "            <body><style type=\"text/css\">\n" +
                    "                \"img{ width:100% !important; height:auto !important}\n" +
                    "                \"</style>\n" +
                    "                <img style=\"width: 100%;height: auto;\" src=\"" + ManifestUtil.getMetaData(getContext(), "BASE_URL") + "instructions.png\"/>\n" +
                    "                </body></html>", "text/html", "UTF-8", null)
            instructions_img.addView(this)
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        webView?.run {
            instructions_img?.removeAllViews()
            stopLoading()
            with(settings) {
                javaScriptEnabled = false
            }
            clearCache(true)
            clearHistory()
            removeAllViews()
            destroy()
        }
    }

    // Closes the page with finish() and the closing animation instead of the default back
    // handling.
    override fun onBackPressed() {
        finish()
        closePageAnim()
    }
}
