/*
 * Shared helpers that drive the home screens in Robolectric tests. They fetch the menu from the
 * test server, host fragments in a bare activity with their tab's arguments, start activities from
 * captured Intents, and wait for lists, fragments and web pages to appear. Almost every wait goes
 * through TestBackend.waitUntil, so a helper returns only after the asynchronous server answer has
 * been applied. A test server must be started before any of them is used.
 */
package com.selrerel.party.building.home

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.bean.Menu
import com.selrerel.party.building.callback.ResultListener
import io.reactivex.plugins.RxJavaPlugins
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** Helpers for the home screens' tests. */
object HomeScreens {

    /** The second-level menu [childId] under the home tab [tabId], loaded from the server as HomeFragment does. */
    fun menu(activity: Activity, tabId: Int, childId: Int): Menu.MenuItem.MenuChild {
        // Set by the callback while waitUntil polls. A failure answer throws AssertionError with
        // the server's message, which fails the test.
        var menu: Menu? = null
        // "0" asks for the top-level menus, the same menu_id the home test expects in
        // home_move/menus.
        Menu.getMenu(activity, "0", object : ResultListener<Menu> {
            override fun onSuccess(result: Menu) { menu = result }
            override fun onFailure(code: Int, info: String) = throw AssertionError(info)
        })
        TestBackend.waitUntil { menu != null }
        // first throws if the tab id or the child id is absent, so a wrong id fails here rather
        // than later.
        return menu!!.row.first { it.menu_id == tabId }.child.first { it.menu_id == childId }
    }

    /** A bare activity to hold a tab's fragment. */
    fun host(): AppCompatActivity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()

    /** Shows [fragment] with the arguments its host tab puts ("menu_id" and "menu") plus [more]. */
    fun <T : Fragment> AppCompatActivity.show(fragment: T, menu: java.io.Serializable, menuId: Int, more: Bundle = Bundle()): T {
        // more is filled in place. The default gives each call a fresh Bundle, but a Bundle passed
        // in by the caller keeps the two added keys.
        fragment.arguments = more.apply { putInt("menu_id", menuId); putSerializable("menu", menu) }
        // commitNow runs the transaction synchronously, so the fragment's view exists when show
        // returns.
        supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        return fragment
    }

    /** Shows [fragment] as [show] does, closes it before its first answer comes, and lets that answer arrive. */
    fun AppCompatActivity.closeBeforeAnswer(fragment: Fragment, menu: java.io.Serializable, menuId: Int, more: Bundle = Bundle()) {
        show(fragment, menu, menuId, more)
        // The fragment is removed before any waiting, so its request is still in flight. The wait
        // then passes once the latest dialog is no longer showing, that is, after the answer has
        // been handled with the fragment gone.
        supportFragmentManager.beginTransaction().remove(fragment).commitNow()
        TestBackend.waitUntil { !ShadowDialog.getLatestDialog().isShowing }
    }

    /** Runs [block]; fails with what an answer's callback threw meanwhile (on a phone, a crash). */
    fun noCrash(block: () -> Unit) {
        val thrown = mutableListOf<Throwable>()
        // RxJava sends errors it cannot deliver to this handler. Collecting them here lets the
        // test report them instead of losing them.
        RxJavaPlugins.setErrorHandler { thrown += it }
        // reset runs in finally, so default error handling comes back even when block fails.
        try { block() } finally { RxJavaPlugins.reset() }
        // With no errors nothing happens. Otherwise the first error is thrown, with the rest
        // attached as suppressed.
        thrown.firstOrNull()?.let { first -> thrown.drop(1).forEach(first::addSuppressed); throw first }
    }

    /** Starts a screen with the Intent the app builds. */
    inline fun <reified T : Activity> start(intent: Intent): T = Robolectric.buildActivity(T::class.java, intent).setup().get()

    fun Activity.title() = findViewById<TextView>(R.id.toolbar_title).text.toString()

    fun TabLayout.names() = (0 until tabCount).map { getTabAt(it)!!.text.toString() }

    /** The list once it shows [count] rows. */
    fun rows(recycler: RecyclerView, count: Int): RecyclerView {
        // Needs both the adapter count and at least one laid-out child, because callers then read
        // rows through getChildAt.
        TestBackend.waitUntil { recycler.adapter?.itemCount == count && recycler.childCount > 0 }
        return recycler
    }

    /** The fragment's list_recycler once it shows [count] rows. */
    fun rowsIn(fragment: Fragment, count: Int) = rows(fragment.view!!.findViewById<RecyclerView>(R.id.list_recycler), count)

    /** The text of view [id] in row [row]. */
    fun RecyclerView.text(row: Int, id: Int): String = getChildAt(row).findViewById<TextView>(id).text.toString()

    /** Taps tab [i] as the user does. */
    fun TabLayout.tap(i: Int) {
        (getChildAt(0) as ViewGroup).getChildAt(i).performClick()
        // Runs whatever the click posted to the main thread, such as the fragment switch, before
        // returning.
        shadowOf(Looper.getMainLooper()).idle()
    }

    /** The one fragment of type [T] the activity shows. */
    inline fun <reified T : Fragment> AppCompatActivity.shown(): T {
        // Waits for a visible fragment of type T that has a view. single then also fails if more
        // than one such fragment is visible.
        TestBackend.waitUntil { supportFragmentManager.fragments.any { it is T && !it.isHidden && it.view != null } }
        return supportFragmentManager.fragments.single { it is T && !it.isHidden } as T
    }

    /** The Android WebView under [root] that the X5 WebView shows its page in, once there. */
    fun page(root: View): WebView {
        var found: WebView? = null
        // The search is repeated on every poll because the WebView joins the view tree later.
        TestBackend.waitUntil { found = find(root); found != null }
        return found!!
    }

    /**
     * Depth-first search that returns the first WebView found, visiting children in index order.
     */
    private fun find(v: View): WebView? = when (v) {
        is WebView -> v
        is ViewGroup -> (0 until v.childCount).asSequence().mapNotNull { find(v.getChildAt(it)) }.firstOrNull()
        else -> null
    }

    /** The HTML the page was given with loadDataWithBaseURL. */
    fun html(root: View): String = shadowOf(page(root)).lastLoadDataWithBaseURL.data
}
