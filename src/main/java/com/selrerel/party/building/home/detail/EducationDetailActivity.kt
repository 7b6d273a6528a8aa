/*
 * Shows one education item, fetched by the article id passed in the intent. initData reads the id,
 * and initView sets up the related list and starts the request. VideoDetailCallback fills the page
 * when the result arrives: the title, an optional player fragment, the play count and source, an
 * optional courseware download link, the share URL and a list of related items. Picking a related
 * item replaces this page with a new instance for that id.
 */
package com.selrerel.party.building.home.detail

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.view.KeyEvent
import android.view.View
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.EduVideoDetail
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.home.adapter.EduVideoAdapter
import com.selrerel.party.building.manager.downFile
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.util.shareWeb
import com.selrerel.party.building.video.LivePlayFragment
import com.selrerel.util.closePageAnim
import com.selrerel.util.openPageAnim
import com.selrerel.util.setupToolbar
import kotlinx.android.synthetic.main.activity_education_detail.*

@PageLayout(layoutRes = R.layout.activity_education_detail)
class EducationDetailActivity : BaseActivity(), OnToolbarTwoClickListener, EduVideoAdapter.OnItemClickListener {

    // Set only in VideoDetailCallback.onSuccess and never cleared, so once a player exists it
    // keeps receiving the back key.
    private var livePlayFragment: LivePlayFragment? = null
    // Falls back to 0 when the intent carries no article_id extra, and the request is then sent
    // with 0.
    private var articleId = 0
    // Holds the last loaded share_url; before any load, the share button passes this initial
    // value.
    private var shareUrl = ""

    override fun initData() {
        articleId = intent.getIntExtra("article_id", 0)
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title,
                R.string.string_detail, toolbar_left, true,
                null, toolbar_menu_img, true, R.drawable.icon_share, false, this)
    }

    override fun initView() {
        list_recycler.layoutManager = LinearLayoutManager(getContext())
        // The layout manager is set before the request, so the adapter assigned later in the
        // callback can lay out at once.
        getEduVideoDetail()
    }

    private fun getEduVideoDetail() {
        EduVideoDetail.getEduVideoDetail(getContext(), articleId, VideoDetailCallback())
    }

    // The back key goes to the player only after a video was loaded. With no player, it closes
    // the page. Other keys keep their default handling.
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode != KeyEvent.KEYCODE_BACK) return super.onKeyDown(keyCode, event)
        if (livePlayFragment != null)
            livePlayFragment?.onKeyDown(keyCode, event)
        else
            onBackPressed()
        // Returns false even after handling back, so the event is not reported as consumed.
        return false
    }

    override fun onItem(id: Int) {
        // Starts a fresh page for the tapped related id and finishes this one, so following
        // related items does not stack pages or players.
        startActivity(Intent(getContext(), EducationDetailActivity::class.java)
                .putExtra("article_id", id))
        openPageAnim()
        finish()
    }

    override fun onLeftClick() {
        onBackPressed()
    }

    override fun onRightClick() {
        shareWeb(education_detail_title.text.toString(), shareUrl)
    }

    // Calls finish after the default handling, then closePageAnim, so the toolbar back button and
    // the back key without a player close the page the same way.
    override fun onBackPressed() {
        super.onBackPressed()
        finish()
        closePageAnim()
    }

    inner class VideoDetailCallback : ResultListener<EduVideoDetail> {
        override fun onSuccess(result: EduVideoDetail) {
            toolbar_title.text = result.row.title
            // The player is only created for a non-empty video URL. Otherwise livePlayFragment
            // stays null and the back key falls back to onBackPressed.
            if (!result.row.video.isNullOrEmpty()) {
                livePlayFragment = LivePlayFragment()
                val bundle = Bundle()
                bundle.putString("videoUrl", result.row.video)
                bundle.putString("videoTitle", result.row.title)
                livePlayFragment?.arguments = bundle
                val transaction = supportFragmentManager.beginTransaction()
                // The field was assigned just above on this same path, so both !! operands are
                // non-null here.
                transaction.add(R.id.play_container, livePlayFragment!!)
                        .show(livePlayFragment!!).commit()
            }
            education_detail_title.text = result.row.title
            // Example: browse_number 12 with a null source gives "12次播放 来源：" with nothing after
            // the label.
            education_detail_count.text = result.row.browse_number.toString() + "次播放 来源：" + (result.row.source ?: "")
            // The courseware line appears only for a non-empty file_url; otherwise GONE removes it
            // from the layout.
            if (!result.row.file_url.isNullOrEmpty()) {
                education_detail_file.visibility = View.VISIBLE
                val text = "课件：" + result.row.file_name
                val style = SpannableString(text)
                val color = getContext().resources.getColor(R.color.colorPrimary)
                // underline and colour only the file name after the three-character label
                style.setSpan(UnderlineSpan(), 3, style.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                style.setSpan(ForegroundColorSpan(color), 3, style.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                education_detail_file.text = style
                education_detail_file.setOnClickListener(FileClickListener(result))
            } else {
                education_detail_file.visibility = View.GONE
            }

            // Stored for onRightClick, which shares it together with the title text set above.
            shareUrl = result.row.share_url
        // The related list is bound on each success, and taps come back to onItem of this
        // activity.
        val adapter = EduVideoAdapter(result.relate, null)
        adapter.setOnItemClickListener(this@EducationDetailActivity)
        list_recycler.adapter = adapter
    }

    /**
     * Errors go with their code to loginOutTime, and nothing on the page is changed here.
     */
    override fun onFailure(code: Int, error: String) {
        this@EducationDetailActivity.loginOutTime(code, error)
    }

    /**
     * Keeps the whole result, so a click downloads using that result's file_name and file_url.
     */
    private inner class FileClickListener(internal var detail: EduVideoDetail) : View.OnClickListener {

        override fun onClick(v: View?) {
            getContext().downFile(detail.row.file_name, detail.row.file_url)
        }
    }
    }
}
