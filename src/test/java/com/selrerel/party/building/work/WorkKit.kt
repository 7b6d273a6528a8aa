/*
 * Shared test helpers for the work screens. They start activities under Robolectric the way the
 * app would, read the app's custom toasts and tab labels, find the visible fragment inside nested
 * fragment managers, and read RecyclerView rows by binding them through the list's own adapter.
 * The helpers wait through TestBackend.waitUntil where data arrives asynchronously, and they fail
 * with exceptions when something expected is missing.
 */
package com.selrerel.party.building.work

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.support.design.widget.TabLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.TextView
import com.google.gson.JsonObject
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import org.robolectric.Robolectric
import stubserver.BuildingServer
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** Small helpers for the work-tab tests: start screens as the app does, read lists and toasts. */
object WorkKit {

    /** Starts [cls] with the plain Intent the app's menus build (no extras). */
    fun <T : Activity> open(cls: Class<T>): T =
            Robolectric.buildActivity(cls, Intent(RuntimeEnvironment.getApplication(), cls)).setup().get()

    /** Starts the activity [from] has just started, with the Intent it built. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        // nextStartedActivity removes the Intent from Robolectric's queue of started activities,
        // so calling next twice for one click fails the check.
        val intent = shadowOf(from).nextStartedActivity
        // Fails when nothing was started or a different activity was started, naming the Intent
        // that was actually started.
        check(intent?.component?.className == cls.name) { "started $intent, not ${cls.simpleName}" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The text of the app's top toast (a custom view) last shown. */
    fun toast(): String? = ShadowToast.getLatestToast()?.view?.findViewById<TextView>(R.id.top_toast_msg)?.text?.toString()

    /**
     * Reads tab labels in order; getTabAt cannot be null for an index below tabCount.
     */
    fun tabs(a: Activity): List<String> {
        val tab = a.findViewById<TabLayout>(R.id.tab_menu)
        return (0 until tab.tabCount).map { tab.getTabAt(it)!!.text.toString() }
    }

    /** The visible fragment of [type] in [a] (searching child fragments too), once its list has rows. */
    fun <F : Fragment> listed(a: FragmentActivity, type: Class<F>): F {
        var f: F? = null
        // Running pending main-looper work first lets fragment transactions and tab switches
        // settle before the search starts.
        shadowOf(Looper.getMainLooper()).idle()
        TestBackend.waitUntil {
            // Hidden fragments are skipped, so after a tab switch the fragment for the newly
            // selected tab is returned even if the previous one still sits in the manager.
            f = all(a.supportFragmentManager.fragments).filter { type.isInstance(it) && !it.isHidden }.map { type.cast(it) }.firstOrNull()
            (f?.view?.findViewById<RecyclerView>(R.id.list_recycler)?.adapter?.itemCount ?: 0) > 0
        }
        return f!!
    }

    /**
     * Flattens depth-first, parent before its children, so a fragment hosted inside another
     * fragment is also found.
     */
    private fun all(fs: List<Fragment>): List<Fragment> = fs.flatMap { listOf(it) + all(it.childFragmentManager.fragments) }

    /** Row [pos] of a list, created and bound through the list's own adapter. */
    fun row(list: RecyclerView, pos: Int): View {
        @Suppress("UNCHECKED_CAST")
        val adapter = list.adapter as RecyclerView.Adapter<RecyclerView.ViewHolder>
        // Each call creates and binds a new holder, so the row is built even if it is off screen.
        // Views found in it are detached copies, and nothing is cached between calls.
        val holder = adapter.createViewHolder(list, adapter.getItemViewType(pos))
        adapter.bindViewHolder(holder, pos)
        return holder.itemView
    }

    /** The text of view [id] in each row of [list]. */
    fun texts(list: RecyclerView, id: Int): List<String> =
            (0 until list.adapter!!.itemCount).map { row(list, it).findViewById<TextView>(id).text.toString() }

    /**
     * Throws if the fragment has no view yet, which is why callers pass it through listed first.
     */
    fun list(f: Fragment): RecyclerView = f.view!!.findViewById(R.id.list_recycler)

    /** The first row of a server table that [match]es, as stored now. */
    fun BuildingServer.stored(table: String, match: (JsonObject) -> Boolean): JsonObject =
            table(table).map { it.asJsonObject }.first(match)
}
