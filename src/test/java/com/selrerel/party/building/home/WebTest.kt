/*
 * Robolectric tests cover WebActivity, which shows one WebFragment whose WebView loads HTML pages
 * served by TestBackend's server. The open helper starts the activity with a title and a page
 * name, checks that the loading dialog is up, and finishes the page by hand so that the dialog
 * closes. The get helper then fetches the same URLs over plain HTTP, so the tests can check what
 * the server returns for each token. The last test makes the stored token stale on the server and
 * checks that only that page's alert logs the user out.
 */
package com.selrerel.party.building.home

import android.content.Context
import android.content.Intent
import com.briletra.http.widget.LoadDialog
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.HomeScreens.title
import com.selrerel.party.building.home.fragment.WebFragment
import com.selrerel.party.building.login.LoginActivity
import com.selrerel.party.building.manager.Preference
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.HttpURLConnection
import java.net.URL

@RunWith(RobolectricTestRunner::class)
class WebTest {
    private val app = RuntimeEnvironment.getApplication()

    /** 数据核查's page, as DataChartFragment opens it: the URL it loads, once the loading dialog is up. */
    private fun open(url: String): Pair<WebActivity, String> {
        // The "url" extra holds only a page name, which the activity turns into a full server URL.
        val web = HomeScreens.start<WebActivity>(Intent(app, WebActivity::class.java).putExtra("title", "数据核查").putExtra("url", url))
        assertEquals("数据核查", web.title())
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading is LoadDialog && loading.isShowing)
        val page = HomeScreens.page(web.findViewById(R.id.x5_web_container))
        // The URL the WebView was last asked to load is read here; Robolectric's WebView does not
        // fetch it.
        val loaded = shadowOf(page).lastLoadedUrl
        // The page never really loads, so the test calls the client's onPageFinished itself; that
        // call is what closes the loading dialog.
        shadowOf(page).webViewClient.onPageFinished(page, loaded)
        assertFalse(loading.isShowing)
        return web to loaded
    }

    private fun get(url: String): String {
        // The helper fails the test on any status other than 200 and decodes the body as UTF-8.
        val connection = URL(url).openConnection() as HttpURLConnection
        assertEquals(200, connection.responseCode)
        return connection.inputStream.readBytes().toString(Charsets.UTF_8)
    }

    /** The pages come from the app's server with the rows of the user's organisation; the search box filters them there. */
    @Test
    fun pagesComeFromTheServerWithTheUsersRows() {
        val server = TestBackend.server()
        TestBackend.login("13800000003")
        val url = open("dataCheck1").second
        // "dataCheck1" became the server base, then "html/", the name and ".html", with the
        // logged-in token as the Token query parameter.
        assertEquals(server.url() + "html/dataCheck1.html?Token=token-13800000003", url)
        val page = get(url)
        assertTrue(page.contains("<td>王志强</td>") && !page.contains("赵敏"))
        // Putting another user's token into the same URL returns that user's rows, so the server
        // filters by the Token parameter alone.
        assertTrue(get(url.replace("13800000003", "13800000004")).contains("<td>赵敏</td>"))

        // The search value is percent-encoded UTF-8, and the page echoes it back into the search
        // input's value.
        val search = get(server.url() + "html/dataSearch1.html?Token=token-13800000002&search=%E9%98%B3%E5%85%89")
        assertTrue(search.contains("name=\"search\" value=\"阳光\"") && search.contains("<td>阳光社会组织联合党支部</td><td>阳光社工服务中心</td>"))
        assertFalse(search.contains("新兴企业联合党支部"))
        // An empty Token still gets a page.
        assertTrue(get(server.url() + "html/unlogin.html?Token=").contains("党员：10名"))
    }

    /** Turned (recreated), the screen shows its one page again. */
    @Test
    fun aTurnedScreenKeepsOnePage() {
        TestBackend.server()
        val web = Robolectric.buildActivity(WebActivity::class.java, Intent(app, WebActivity::class.java).putExtra("url", "unlogin")).setup()
        // The recreated activity holds exactly one WebFragment, not a restored one plus a new one.
        assertEquals(1, web.recreate().get().supportFragmentManager.fragments.count { it is WebFragment })
    }

    /** A token the server no longer knows gets the page whose alert logs the user out; other alerts do not. */
    @Test
    fun theTokenAlertPageLogsOut() {
        val server = TestBackend.server()
        TestBackend.login("13800000003")
        // Changing the token on the server side leaves the token the client holds unknown to the
        // server.
        server.set("users", "token", "renewed")
        val (web, url) = open("dataSearch1")
        // The alert text is taken from the page the server returns for the stale token, so the
        // test does not fix the wording of the message.
        val alert = Regex("alert\\(\"(.*)\"\\)").find(get(url))!!.groupValues[1]

        val page = HomeScreens.page(web.findViewById(R.id.x5_web_container))
        val chrome = shadowOf(page).webChromeClient
        // Returning false leaves an ordinary alert to the WebView's default handling, and no login
        // screen is started.
        assertFalse(chrome.onJsAlert(page, url, "保存成功", null))
        // a confirm is left to the WebView, which asks the user and answers the page
        assertFalse(chrome.onJsConfirm(page, url, "确定删除？", null))
        assertNull(shadowOf(web).nextStartedActivity)
        // Only the alert that matches returns true: the client handles it, starts LoginActivity
        // and removes USER_TOKEN from the preferences.
        assertTrue(chrome.onJsAlert(page, url, alert, null))
        assertEquals(LoginActivity::class.java.name, shadowOf(web).nextStartedActivity.component!!.className)
        assertFalse(app.getSharedPreferences(Preference.preferenceName, Context.MODE_PRIVATE).contains(Preference.USER_TOKEN))
    }
}
