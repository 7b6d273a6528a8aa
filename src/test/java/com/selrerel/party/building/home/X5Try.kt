package com.selrerel.party.building.home

import android.content.Intent
import android.widget.TextView
import com.selrerel.party.building.R
import com.selrerel.party.building.TestBackend
import com.selrerel.party.building.home.detail.ArticleDetailActivity
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class X5Try {
    @Test
    fun articleDetail() {
        TestBackend.server()
        val app = RuntimeEnvironment.getApplication()
        val a = Robolectric.buildActivity(ArticleDetailActivity::class.java, Intent(app, ArticleDetailActivity::class.java)
                .putExtra("article_id", 1).putExtra("isParty", true)).setup().get()
        TestBackend.waitUntil { a.findViewById<TextView>(R.id.article_detail_title).text.isNotEmpty() }
        println("X5 TITLE " + a.findViewById<TextView>(R.id.article_detail_title).text)
        println("X5 HTML " + HomeScreens.html(a.findViewById(R.id.article_detail_container)))
        val w = HomeScreens.page(a.findViewById(R.id.article_detail_container))
        println("X5 VIEW " + w.javaClass + " parent " + w.parent?.javaClass)
    }
}
