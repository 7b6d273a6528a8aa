package com.selrerel.party.building.home

import android.content.Intent
import android.support.v7.widget.RecyclerView
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.detail.EducationDetailActivity
import com.selrerel.party.building.video.LivePlayFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class EducationTest {

    @Test
    fun listOpensVideoDetailWithPlayerCoursewareAndRelated() {
        val server = TestBackend.server()
        val app = RuntimeEnvironment.getApplication()
        // as SpecialTopicFragment opens menu 21
        val list = Robolectric.buildActivity(EducationActivity::class.java,
                Intent(app, EducationActivity::class.java).putExtra("edu_id", 21).putExtra("title", "教育视频")).setup().get()
        val recycler = list.findViewById<RecyclerView>(R.id.list_recycler)
        TestBackend.waitUntil { recycler.adapter?.itemCount ?: 0 > 0 }
        println("COUNT " + recycler.adapter!!.itemCount + " " + server.lastRequest("home_move/article_list"))
        TestBackend.waitUntil { recycler.childCount > 0 }
        recycler.getChildAt(0).performClick()
        val open = shadowOf(list).nextStartedActivity
        println("OPEN " + open + " " + open.extras)
        val detail = Robolectric.buildActivity(EducationDetailActivity::class.java, open).setup().get()
        TestBackend.waitUntil { detail.findViewById<TextView>(R.id.education_detail_title).text.isNotEmpty() }
        println("COUNTTXT " + detail.findViewById<TextView>(R.id.education_detail_count).text)
        println("FILE " + detail.findViewById<TextView>(R.id.education_detail_file).text)
        println("FRAGS " + detail.supportFragmentManager.fragments)
        val related = detail.findViewById<RecyclerView>(R.id.list_recycler)
        println("REL " + related.adapter?.itemCount)
    }
}
