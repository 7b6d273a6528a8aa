/*
 * Reads the manifest's activities and, for each one carrying PageLayout, inflates its layout under
 * the app theme, so a broken layout fails the test.
 */
package com.selrerel.party.building

import android.content.pm.PackageManager
import android.view.LayoutInflater
import android.view.ContextThemeWrapper
import com.selrerel.annotation.PageLayout
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** Every activity of the manifest that has a page layout inflates it with the app theme. */
@RunWith(RobolectricTestRunner::class)
class LayoutsTest {
    @Test
    fun eachActivityLayoutInflates() {
        val app = RuntimeEnvironment.getApplication()
        val themed = ContextThemeWrapper(app, R.style.AppTheme)
        // Throws if the manifest lists no activities.
        val activities = app.packageManager.getPackageInfo(app.packageName, PackageManager.GET_ACTIVITIES).activities!!
        var inflated = 0
        for (info in activities) {
            val page = Class.forName(info.name)
            if (!page.isAnnotationPresent(PageLayout::class.java)) continue
            // value wins unless it is -1, in which case layoutRes is used.
            val layout = (page.getAnnotation(PageLayout::class.java)).let { if (it.value != -1) it.value else it.layoutRes }
            LayoutInflater.from(themed).inflate(layout, null)
            inflated++
        }
        // Requiring more than 40 keeps a run that skipped or found nothing from passing silently.
        assertTrue("inflated $inflated", inflated > 40)
    }
}
