/*
 * Calls ParentOrganiz.getParentOrganiz and checks three outcomes: success with the token passed
 * through to the server, the server's error code for a bad token, and a failure code when nothing
 * listens at BASE_URL.
 */
package com.selrerel.party.building.bean

import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.callback.ResultListener
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** A bean helper through HttpMethods, Retrofit and ProgressSubscriber to the replacement server and back. */
@RunWith(RobolectricTestRunner::class)
class BeanChainTest {
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Returns "ok" on success or the failure code as text, after waiting up to 10 s for either
     * callback.
     */
    private fun parentOrganiz(token: String): String {
        var done: String? = null
        ParentOrganiz.getParentOrganiz(app, token, object : ResultListener<ParentOrganiz> {
            override fun onSuccess(result: ParentOrganiz) { done = "ok" }
            override fun onFailure(code: Int, info: String) { done = "$code" }
        })
        TestBackend.waitUntil { done != null }
        return done!!
    }

    @Test
    fun successTokenErrorAndNoServer() {
        val server = TestBackend.server()
        assertEquals("ok", parentOrganiz("token-13800000003"))
        assertEquals("token-13800000003", server.lastRequest("self_move/up_organiz")!!["token"])
        assertEquals("2", parentOrganiz("wrong"))
        // Points BASE_URL at port 1 on the loopback, where the test expects the connection to
        // fail; the next test's TestBackend.server sets it back.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString("BASE_URL", "http://127.0.0.1:1/")
        assertEquals("404", parentOrganiz("token-13800000003"))
    }
}
