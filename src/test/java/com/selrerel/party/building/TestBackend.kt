/*
 * Holds one replacement server for the JVM and prepares each test's app to use it. Preparation
 * means pointing the BASE_URL meta-data at it, waiting for the previous test's calls, resetting
 * the data, and storing a login or driving the login screen. A main-thread scheduler wrapper is
 * installed once, when the object first loads. It drops deliveries that belong to an earlier
 * test's application.
 */
package com.selrerel.party.building

import android.app.Application
import android.content.Context
import android.os.Looper
import android.view.View
import android.widget.EditText
import com.briletra.http.RetrofitClient
import com.selrerel.party.building.login.LoginActivity
import com.selrerel.party.building.manager.Preference
import io.reactivex.Scheduler
import io.reactivex.android.plugins.RxAndroidPlugins
import io.reactivex.disposables.Disposable
import okhttp3.OkHttpClient
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubserver.BuildingServer
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Test helpers: one replacement server per JVM, reset before each test, and the app pointed at it. */
object TestBackend {
    /**
     * Started on first use and kept for every later test in this JVM.
     */
    private val server: BuildingServer by lazy { BuildingServer.start(0) }

    init {
        // An answer to a test that has ended (one that did not wait for all it asked) reaches no later test.
        RxAndroidPlugins.setMainThreadSchedulerHandler { main -> OfOneTest(main, RuntimeEnvironment.getApplication()) }
    }

    /** Runs on [main] what a stream started during the test of [app] delivers, while that test runs; later, nothing. */
    private class OfOneTest(private val main: Scheduler, private val app: Application) : Scheduler() {
        override fun createWorker(): Worker = object : Worker() {
            private val worker = main.createWorker()
            override fun schedule(run: Runnable, delay: Long, unit: TimeUnit): Disposable =
                worker.schedule({ if (RuntimeEnvironment.getApplication() === app) run.run() }, delay, unit)
            override fun dispose() = worker.dispose()
            override fun isDisposed() = worker.isDisposed
        }
    }

    /** Waits for the requests that the test before left running, then resets the server's data and points the app's BASE_URL at it. */
    fun server(): BuildingServer {
        val app = RuntimeEnvironment.getApplication()
        // Edits the installed package's meta-data so BASE_URL names this server.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData
            .putString("BASE_URL", server.url())
        val http = RetrofitClient.getInstance().retrofit.callFactory() as OkHttpClient
        // The reset must wait: a call still running from the test before could otherwise read or
        // write the fresh data.
        waitUntil { http.dispatcher().runningCallsCount() == 0 }
        server.reset()
        return server
    }

    /** Stores the session of the server's user [phone] the way the login screen does. */
    fun login(phone: String) {
        // first throws if no user has this phone; an unmatched organisation stores an empty
        // organiz_name.
        val user = server.table("users").map { it.asJsonObject }.first { it["phone"].asString == phone }
        RuntimeEnvironment.getApplication().getSharedPreferences(Preference.preferenceName, Context.MODE_PRIVATE).edit()
            .putString(Preference.USER_TOKEN, user["token"].asString)
            .putString(Preference.organiz_code, user["organiz_code"].asString)
            .putInt(Preference.ischeck_person, user["ischeck_person"].asInt)
            .putInt(Preference.powerid, user["powerid"].asInt)
            .putInt(Preference.readonly, user["readonly"].asInt)
            .putString(Preference.USER_NICK, user["realname"].asString)
            .putString(Preference.USER_PHONE, phone)
            .putString(Preference.USER_DUTY, user["duty"].asString)
            .putString(Preference.organiz_name, server.table("orgs").map { it.asJsonObject }
                .firstOrNull { it["code"].asString == user["organiz_code"].asString }?.get("organiz_name")?.asString ?: "")
            .commit()
    }

    /** Logs [phone] in (password 123456) through the login screen, as a user does; the IM login and its groups come with it. */
    fun logInThroughScreen(phone: String) {
        val login = Robolectric.buildActivity(LoginActivity::class.java).setup().get()
        // Drains the already-started activities so the wait below sees only the screen the login
        // opens.
        while (shadowOf(login).nextStartedActivity != null) Unit // screens opened before this login
        login.findViewById<EditText>(R.id.login_user_name).setText(phone)
        login.findViewById<EditText>(R.id.login_user_password).setText("123456")
        login.findViewById<View>(R.id.login_user).performClick()
        waitUntil { shadowOf(login).nextStartedActivity != null }
    }

    /** Runs the main looper until [done] holds (the HTTP calls answer on other threads), at most 10 s. */
    fun waitUntil(done: () -> Boolean) {
        // check throws once 10 s have passed; a condition already true returns without running the
        // looper.
        val end = System.currentTimeMillis() + 10_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "timed out" }
            // 50 ms of looper clock per round lets timers fire, and the 20 ms sleep lets the HTTP
            // threads answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            Thread.sleep(20)
        }
    }
}
