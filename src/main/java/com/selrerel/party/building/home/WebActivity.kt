/*
 * Shows a web page in its own screen. The toolbar takes its title from the launching intent's
 * "title" extra, and its left button goes back. The page itself is a WebFragment placed in
 * web_container, which gets the intent's "url" extra as its argument. Back, whether from the
 * system key or the toolbar, closes the screen and runs closePageAnim.
 */
package com.selrerel.party.building.home

import android.os.Bundle
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.Toolbar
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.home.fragment.WebFragment
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar

@PageLayout(layoutRes = R.layout.activity_web)
class WebActivity : BaseActivity() {

    override fun setToolbar(savedInstanceState: Bundle?) {
        val toolbar = findViewById<Toolbar>(R.id.toolbar)
        val toolbarTitle = findViewById<AppCompatTextView>(R.id.toolbar_title)
        val toolbarLeft = findViewById<AppCompatImageView>(R.id.toolbar_left)
        // The left button's click goes to onBackPressed, so it ends the screen the same way the
        // system back key does.
        setupToolbar(toolbar,
                toolbarTitle,
                intent.getStringExtra("title"),
                toolbarLeft,
                true,
                listener = object : ToolbarClickAdapter() {
                    override fun onLeftClick() {
                        onBackPressed()
                    }
                })
    }

    override fun initView() {}

    override fun initData() {
        // After a rotation the fragment manager has brought the page back, so none is added.
        if (supportFragmentManager.findFragmentById(R.id.web_container) != null) return
        val fragment = WebFragment()
        val bundle = Bundle()
        // If the intent carries no "url" extra, null is stored under the key.
        bundle.putString("url", intent.getStringExtra("url"))
        fragment.arguments = bundle
        supportFragmentManager.beginTransaction()
                .add(R.id.web_container, fragment)
                .show(fragment)
                .commit()
    }

    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }

}
