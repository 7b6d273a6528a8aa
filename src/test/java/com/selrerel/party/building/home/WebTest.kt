package com.selrerel.party.building.home

import android.content.Context
import android.content.Intent
import com.briletra.http.widget.LoadDialog
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.HomeScreens.title
import com.selrerel.party.building.login.LoginActivity
import com.selrerel.party.building.manager.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class WebTest {

    @Test
    fun pageLoadsWithTokenAndOnlyTheTokenAlertLogsOut() {
        TestBackend.server()
        TestBackend.login("13800000003")
        val app = RuntimeEnvironment.getApplication()
        // as DataChartFragment opens it
        val web = HomeScreens.start<WebActivity>(Intent(app, WebActivity::class.java)
                .putExtra("title", "数据核查").putExtra("url", "dataCheck1"))
        assertEquals("数据核查", web.title())
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is LoadDialog && loading.isShowing)

        val page = HomeScreens.page(web.findViewById(R.id.x5_web_container))
        val url = "http://www.portal.example/html/dataCheck1.html?Token=token-13800000003"
        assertEquals(url, shadowOf(page).lastLoadedUrl)
        shadowOf(page).webViewClient.onPageFinished(page, url)
        assertFalse(loading.isShowing)

        val chrome = shadowOf(page).webChromeClient
        assertFalse(chrome.onJsAlert(page, url, "保存成功", null))
        assertNull(shadowOf(web).nextStartedActivity)
        assertTrue(chrome.onJsAlert(page, url, "token异常，请重新登陆", null))
        assertEquals(LoginActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)
        assertFalse(app.getSharedPreferences(Preference.preferenceName, Context.MODE_PRIVATE).contains(Preference.USER_TOKEN))
    }
}
