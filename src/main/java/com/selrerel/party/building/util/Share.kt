/*
 * shareWeb wraps a link as UMWeb media, uses the launcher icon as its thumbnail and opens a
 * centred share board. Picking a platform on the board starts a separate ShareAction for that
 * platform, after checking that the matching app is installed. Every such share reports its start,
 * success, cancel or failure as a toast through one shared UMShareListener.
 */
package com.selrerel.party.building.util

import android.app.Activity
import com.selrerel.party.building.R
import com.selrerel.util.topToast
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareAPI
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.shareboard.SnsPlatform
import com.umeng.socialize.utils.ShareBoardlistener

/**
 * Shows a share board limited to QQ, Qzone, WeChat and WeChat Moments that shares title and
 * web_url as a web link.
 */
fun Activity.shareWeb(title: String, web_url: String) {
    // An empty URL only shows a toast, and no board is opened.
    if (web_url.isEmpty()) {
        topToast("分享连接失效")
        return
    }
    // The thumbnail is always the app's launcher icon, not an image taken from the shared page.
    val turf = com.umeng.socialize.media.UMImage(this, R.mipmap.ic_launcher)

    // Once it is non-empty, web_url is passed to UMWeb exactly as given.
    val web = com.umeng.socialize.media.UMWeb(web_url)
    web.setTitle(title)
    web.setThumb(turf)
    web.setDescription("  ")

    val config = com.umeng.socialize.shareboard.ShareBoardConfig()
            .setShareboardPostion(com.umeng.socialize.shareboard.ShareBoardConfig.SHAREBOARD_POSITION_CENTER)
    // Each platform's own ShareAction reports here; the board action itself shares nothing.
    val callback = object : UMShareListener {
        override fun onResult(platform: SHARE_MEDIA?) {
            this@shareWeb.topToast("分享成功")
        }

        override fun onCancel(platform: SHARE_MEDIA?) {
            this@shareWeb.topToast("分享取消")
        }

        override fun onError(platform: SHARE_MEDIA?, throwable: Throwable?) {
            this@shareWeb.topToast("分享失败")
        }

        override fun onStart(platform: SHARE_MEDIA?) {
            // A null platform still shows a toast, because Kotlin's toString on null gives "null".
            this@shareWeb.topToast(platform.toString())
        }
    }
    // Each board click starts its own ShareAction with the same web media; clicking a platform not
    // matched below does nothing.
    ShareAction(this).setDisplayList(SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE)
            .setShareboardclickCallback(object : ShareBoardlistener {
                override fun onclick(snsPlatform: SnsPlatform?, share: SHARE_MEDIA?) {
                    // UMShareAPI.get is called on each click to ask whether the target app is
                    // installed.
                    val isEn = UMShareAPI.get(this@shareWeb)
                    when (share) {
                        // Qzone is offered only when the QQ app is installed, since both entries
                        // check SHARE_MEDIA.QQ.
                        SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE -> {
                            if (isEn.isInstall(this@shareWeb, SHARE_MEDIA.QQ)) {
                                // share receives the clicked constant, so a QZONE click shares to
                                // QZONE even though the install check was for QQ.
                                ShareAction(this@shareWeb).setPlatform(share).withMedia(web).setCallback(callback).share()
                            } else this@shareWeb.topToast("没有找到应用")
                        }
                        // Both WeChat entries check for the WeChat app; if it is missing, a toast
                        // is shown instead of sharing.
                        SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE -> {
                            if (isEn.isInstall(this@shareWeb, SHARE_MEDIA.WEIXIN)) {
                                ShareAction(this@shareWeb).setPlatform(share).withMedia(web).setCallback(callback).share()
                            } else this@shareWeb.topToast("没有找到应用")
                        }
                        SHARE_MEDIA.SINA -> {
                            ShareAction(this@shareWeb).setPlatform(SHARE_MEDIA.SINA).withMedia(web).setCallback(callback).share()
                        }
                        else -> {
                        }
                    }
                }
            })
            .setCallback(callback).open(config)
}
