/*
 * Hosts a WebView from the com.tencent.smtt SDK that loads a page named by the "url" argument
 * under the BASE_URL manifest meta-data, with the stored user token appended as a query parameter.
 * initView creates the view, adds it to x5_web_container and configures it. It then starts the
 * load behind a loading indicator, which onPageFinished dismisses. A JavaScript alert carrying the
 * fixed token message goes to loginOutTime instead of a dialog. refresh rebuilds the URL so the
 * current token is read again. onDestroy detaches and destroys the view.
 */
package com.selrerel.party.building.home.fragment

import android.os.Build
import android.os.Bundle
import android.util.Log
import android.widget.FrameLayout
import com.briletra.http.widget.itCancelLoading
import com.briletra.http.widget.itLoading
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseFragment
import com.selrerel.party.building.R
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.Preference
import com.selrerel.util.ManifestUtil
import com.tencent.smtt.export.external.interfaces.JsResult
import com.tencent.smtt.sdk.WebChromeClient
import com.tencent.smtt.sdk.WebSettings
import com.tencent.smtt.sdk.WebView
import com.tencent.smtt.sdk.WebViewClient
import kotlinx.android.synthetic.main.fragment_web.*

@PageLayout(layoutRes = R.layout.fragment_web)
class WebFragment : BaseFragment() {

    val user_token by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")

    private lateinit var load_url: String
    // Created in initView, so refresh and onDestroy depend on initView having run first.
    private lateinit var x5_web: WebView

    override fun initData() {

    }

    override fun setToolbar(savedInstanceState: Bundle?) {
    }

    override fun initView() {
        x5_web = WebView(mContext)
        x5_web_container.addView(
            x5_web,
            FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        )
        x5_web.requestFocusFromTouch()
        x5_web.setDrawingCacheEnabled(true)
        val settings = x5_web.settings
        //设置js可用
        settings.javaScriptEnabled = true
        //不使用缓存
        settings.cacheMode = WebSettings.LOAD_NO_CACHE
        settings.setRenderPriority(WebSettings.RenderPriority.HIGH)
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.allowFileAccess = true
        settings.setSupportZoom(true)
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.NARROW_COLUMNS
        settings.setAppCacheEnabled(false)
        settings.domStorageEnabled = true
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        settings.setBuiltInZoomControls(true)
        //设置是否适应宽度
        settings.setUseWideViewPort(true)
        settings.setSupportMultipleWindows(false)
        settings.setAppCacheEnabled(true)
        settings.setGeolocationEnabled(true)
        settings.setAppCacheMaxSize(Long.MAX_VALUE)
        settings.setPluginState(WebSettings.PluginState.ON_DEMAND)
        x5_web.webViewClient = object : WebViewClient() {
            override fun onLoadResource(webView: WebView?, url: String?) {
                Log.d("web_", url)
                super.onLoadResource(webView, url)
            }

            override fun onPageFinished(webView: WebView?, url: String?) {
                super.onPageFinished(webView, url)
                // Closes the indicator that initView shows before loadUrl. refresh never shows it
                // again, so a refresh runs without an indicator.
                mContext.itCancelLoading()
            }
        }
        x5_web.webChromeClient = object : WebChromeClient() {
            override fun onJsAlert(view: WebView, url: String, message: String, result: JsResult?): Boolean {
                //页面提示token异常时交由ErrorHandler处理
                if (message == "token异常，请重新登陆") {
                    mContext.loginOutTime(2, message)
                    return true
                }
                return false
            }

            override fun onJsConfirm(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {
                Log.d("web", message)
                // Not handled here: the WebView asks the user and passes the answer to the page.
                return false
            }

        }
        mContext.itLoading("正在获取...", true)
        // Example: with BASE_URL "B/", url argument "news" and token T, this builds
        // "B/html/news.html?Token=T".
        load_url = "${ManifestUtil.getMetaData(mContext, "BASE_URL")}html/${arguments!!.getString("url")}.html?Token=$user_token"
        x5_web.loadUrl(load_url)
    }

    fun refresh() {
        // Same construction as in initView, repeated so a token changed since then is used.
        load_url = "${ManifestUtil.getMetaData(mContext, "BASE_URL")}html/${arguments!!.getString("url")}.html?Token=$user_token"
        x5_web.loadUrl(load_url)
    }

    override fun onDestroy() {
        // Below Lollipop the view stays in the container while it is torn down.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            x5_web_container?.removeAllViews()
        }
        x5_web?.let { mWebView ->
            mWebView.stopLoading()
            // Scripts are turned off and cache and history are cleared before destroy(), which
            // comes last because the view must not be used after it.
            mWebView.settings.javaScriptEnabled = false
            mWebView.clearCache(true)
            mWebView.clearHistory()
            mWebView.removeAllViews()
            mWebView.destroy()
        }
        super.onDestroy()
    }
}
