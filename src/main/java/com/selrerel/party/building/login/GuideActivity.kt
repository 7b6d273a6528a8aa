/*
 * Shows a three-page image guide in a banner container, with a button to go to the main screen on
 * the last page. The first-start preference is set to false as soon as the page's data is
 * initialised, so the flag changes even if the user leaves before the end. Both the skip button
 * and the last page's start button open MainActivity with the opening animation and then finish
 * this activity, so pressing back from the main screen does not return here.
 */
package com.selrerel.party.building.login

import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.view.LayoutInflater
import android.view.View

import com.selrerel.base.BaseActivity
import com.selrerel.adapter.BannerHolder
import com.selrerel.adapter.ViewHolderCreator
import com.selrerel.annotation.Enabled
import com.selrerel.annotation.PageLayout
import com.selrerel.util.KeyboardUtil
import com.selrerel.util.openPageAnim
import com.selrerel.party.building.R
import com.selrerel.party.building.home.MainActivity
import com.selrerel.party.building.manager.Preference
import com.scwang.smart.refresh.layout.util.SmartUtil
import kotlinx.android.synthetic.main.activity_guide.*

@PageLayout(layoutRes = R.layout.activity_guide)
@Enabled(enabled = false)
class GuideActivity : BaseActivity() {

    // Drawable resources in page order; the size of this list decides which position counts as the
    // last page.
    private val imgs = listOf(
        R.drawable.bg_guide_1,
        R.drawable.bg_guide_2,
        R.drawable.bg_guide_3
    )

    // Stored in the "system_setting" preferences, defaults to true
    private var isFirstStartApp by Preference("system_setting", Preference.isFirstStartAppKey(), true)

    override fun initData() {
        isFirstStartApp = false
    }

    override fun setToolbar(savedInstanceState: Bundle?) {

        KeyboardUtil.hideSoftInput(this@GuideActivity)
    }

    override fun initView() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            // On KitKat and later, moves the skip button down by the status bar height plus 10dp.
            guide_skip.setPadding(
                0,
                ((KeyboardUtil.getStatusBarHeight(this@GuideActivity) + SmartUtil.dp2px(10f)).toInt()),
                0,
                0
            )
        guide_skip.setOnClickListener {
            startActivity(Intent(context, MainActivity::class.java))
            openPageAnim()
            finish()
        }
        guide_container.pause()
        guide_container.setPages(imgs.toMutableList(), object : ViewHolderCreator<GuideViewHolder> {
            override fun createViewHolder(): GuideViewHolder {
                return GuideViewHolder()
            }
        })
    }

    // Creates and binds the view for one guide page; the banner gets a new holder through the
    // ViewHolderCreator passed to setPages.
    inner class GuideViewHolder : BannerHolder<Int> {
        /**
         * Assigned in createView, and bindView relies on that having run first for this holder.
         */
        private lateinit var view: View

        override fun bindView(context: Context?, position: Int, data: Int) {
            view.findViewById<AppCompatImageView>(R.id.item_guide_img)?.setImageResource(data)
            // With three images the start button appears only at position 2; the else branch hides
            // it again, so a holder bound to another page never keeps it visible.
            if (position == imgs.size -1) {
                view.findViewById<AppCompatButton>(R.id.item_guide_start)?.visibility =
                    View.VISIBLE
            } else {
                view.findViewById<AppCompatButton>(R.id.item_guide_start)?.visibility =
                    View.GONE
            }
        }

        override fun createView(context: Context?): View {

            // Passing null as the parent inflates the page without attaching it, leaving the
            // banner to add the returned view.
            view = LayoutInflater.from(context).inflate(R.layout.item_guide, null)

            view.findViewById<AppCompatButton>(R.id.item_guide_start)
                ?.setOnClickListener {
                    startActivity(Intent(this@GuideActivity.context, MainActivity::class.java))
                    this@GuideActivity.openPageAnim()
                    finish()
                }

            return view
        }
    }
}
