/*
 * Shows a paged, pull-to-refresh list of verification audit items fetched with the stored user
 * token, and sends taps to detail, edit and publish screens. getVerifyList is the one loader
 * behind the first load, refresh, load-more, the RxBus publish notice and the error retry; it
 * reads and updates the shared page, isShow and verifyItems state. setToolbar relies on canPublish
 * having been set by initData beforehand. Notice dialogs show an image that can be opened in a
 * reusable full-window zoom popup. The RxBus subscription is registered under this class as key
 * and removed in onDestroy.
 */
package com.selrerel.party.building.work

import android.content.Intent
import android.graphics.drawable.PaintDrawable
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.AppCompatButton
import android.support.v7.widget.AppCompatImageView
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.Toolbar
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import com.selrerel.RxBus
import com.selrerel.annotation.OnToolbarTwoClickListener
import com.selrerel.annotation.PageLayout
import com.selrerel.base.BaseActivity
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.bean.VerifyList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.displayImage
import com.selrerel.party.building.manager.isNotReadOnly
import com.selrerel.party.building.manager.showError
import com.selrerel.party.building.manager.Preference
import com.selrerel.party.building.work.adapter.VerifyManagerAdapter
import com.selrerel.party.building.work.detail.VerifyManagerDetailActivity
import com.selrerel.photo.PhotoView
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import com.selrerel.util.openPageAnim
import com.selrerel.widget.LoadErrorView
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import io.reactivex.functions.Consumer

//[核销审核]
@PageLayout(R.layout.activity_unread)
class VerifyManagerActivity : BaseActivity(), OnToolbarTwoClickListener,
    VerifyManagerAdapter.OnItemClickListener {

    /**
     * Read from preferences with an empty default and sent with every list request.
     */
    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    /**
     * Only its length is used, in initData, to decide canPublish and the menu entry.
     */
    val organiz_code: String by Preference(Preference.preferenceName, Preference.organiz_code, "")
    var verifyManagerAdapter: VerifyManagerAdapter? = null
    private var bigPop: PopupWindow? = null
    private var bigView: View? = null
    private val menu = mutableMapOf<Int, String>()
    /**
     * The same list instance is handed to the adapter, so appending to it and then notifying a
     * range is enough for later pages.
     */
    private var verifyItems = mutableListOf<VerifyList.VerifyItem>()
    /**
     * The next page to request; it goes back to 1 on refresh or a publish notice, and is advanced
     * only after a successful load that has not yet reached myCount.
     */
    private var page = 1
    private val pageSize = 10
    private var isShow = true
    /**
     * The initial true is always overwritten in initData before it is used by the toolbar, the
     * adapter or the detail intent.
     */
    private var canPublish = true//是否拥有发布权限

    override fun initData() {
        // Organisation codes of exactly six characters enable the publish view (canPublish) and the
        // "我发布的" entry; any other length, including an empty code, gets "我接收的" and hides publish
        // features.
        when (organiz_code.length) {
            6 -> {
                canPublish = true
                menu[1] = "我发布的"
            }
            else -> {
                canPublish = false
                menu[2] = "我接收的"
            }
        }
        // A "verify_publish" notice restarts paging from page 1 with isShow set, so the list
        // reloads from scratch after a publish. Other notice messages are ignored.
        val subscription = RxBus.getInstance().subscribe(RxNotice::class.java, Consumer { t ->
            if (t.msg == "verify_publish") {
                isShow = true
                page = 1
                findViewById<LoadErrorView>(R.id.load_error).hide()
                getVerifyList()
            }
        }, Consumer<Throwable> { it.printStackTrace() })
        // Keyed by this class so that onDestroy can remove exactly this subscription.
        RxBus.getInstance().addSubscription(VerifyManagerActivity::class.java, subscription)
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        // The "发布" menu shows only when the organisation check and isNotReadOnly() both
        // pass.
        setupToolbar(
            findViewById<Toolbar>(R.id.toolbar),
            findViewById<AppCompatTextView>(R.id.toolbar_title), R.string.string_work_verify,
            findViewById<AppCompatImageView>(R.id.toolbar_left), true, null,
            findViewById<AppCompatTextView>(R.id.toolbar_menu_char),
            canPublish && isNotReadOnly(), "发布", false, this
        )
    }

    override fun initView() {
        findViewById<RecyclerView>(R.id.list_recycler).layoutManager = LinearLayoutManager(getContext())
        findViewById<SmartRefreshLayout>(R.id.list_refresh).setOnRefreshListener(
            com.scwang.smart.refresh.layout.listener.OnRefreshListener {
                // Resetting to page 1 makes onSuccess clear the list and rebuild the adapter
                // instead of appending.
                page = 1
                getVerifyList()
            }
        )//设置（Header）刷新时触发
        findViewById<SmartRefreshLayout>(R.id.list_refresh).setOnLoadMoreListener(
            com.scwang.smart.refresh.layout.listener.OnLoadMoreListener {
                // Uses the current page, which the previous successful load has already advanced.
                getVerifyList()
            }
        )//设置（Footer）加载更多时触发
        // The first request runs with page 1 and isShow still true from its initial value.
        getVerifyList()
    }

    private fun getVerifyList(): Unit =
        VerifyList.getVerifyList(getContext(), user_token, page, pageSize, isShow,
            object : ResultListener<VerifyList> {
                override fun onSuccess(result: VerifyList) {
                    // A first page replaces everything and re-enables load-more that an earlier,
                    // shorter result may have switched off.
                    if (page == 1) {//第一页刷新
                        verifyItems.clear()
                        findViewById<SmartRefreshLayout>(R.id.list_refresh)?.setNoMoreData(false)
                    }
                    verifyItems.addAll(result.row)
                    // After the first page, only the appended range is announced. For example,
                    // page 3 with pageSize 10 returning 7 rows inserts at index 20 with count 7,
                    // which assumes each earlier page filled all 10 slots.
                    if (verifyManagerAdapter == null || page == 1) {
                        verifyManagerAdapter =
                            VerifyManagerAdapter(verifyItems, null, canPublish)
                        verifyManagerAdapter?.setOnItemClickListener(this@VerifyManagerActivity)
                        findViewById<RecyclerView>(R.id.list_recycler).adapter = verifyManagerAdapter
                    } else {
                        verifyManagerAdapter?.items = verifyItems
                        verifyManagerAdapter?.notifyItemRangeInserted(
                            (page - 1) * pageSize,
                            result.row.size
                        )
                    }
                    // With myCount 25, pages 1 and 2 bring the list to 20 and page moves to 3;
                    // page 3 adds 5, 25 ≥ 25 turns load-more off, and page stays 3.
                    if (verifyItems.size >= result.myCount) {
                        findViewById<SmartRefreshLayout>(R.id.list_refresh)?.setNoMoreData(true)
                    } else {
                        page++
                    }
                    // isShow is true only for the first request after start, a publish notice
                    // or an error retry; every later request sends false.
                    isShow = false
                    // Both indicators are finished because this one callback serves both refresh
                    // and load-more requests.
                    findViewById<SmartRefreshLayout>(R.id.list_refresh)?.finishRefresh(true)
                    findViewById<SmartRefreshLayout>(R.id.list_refresh)?.finishLoadMore(true)
                }

                // page and verifyItems are left untouched, so the retry asks for the same page
                // again.
                override fun onFailure(errorCode: Int, errorInfo: String) {
                    findViewById<SmartRefreshLayout>(R.id.list_refresh)?.finishRefresh(false)
                    findViewById<SmartRefreshLayout>(R.id.list_refresh)?.finishLoadMore(false)
                    findViewById<LoadErrorView>(R.id.load_error)?.showError(
                        errorCode,
                        errorInfo,
                        true
                    ) {
                        // The retry resets isShow so it repeats the request as first sent, on
                        // the same page.
                        isShow = true
                        getVerifyList()
                    }
                }
            }
        )

    //点击[核销]项目条目进入核销审核详情
    override fun onItem(item: VerifyList.VerifyItem) {
        // The detail page receives canPublish under the key "isPublish".
        startActivity(
            Intent(getContext(), VerifyManagerDetailActivity::class.java)
                .putExtra("charge_audit_id", item.charge_audit_id)
                .putExtra("isPublish", canPublish)
        )
        // Runs after startActivity so the transition animation applies to the newly opened detail
        // page.
        openPageAnim()
    }

    //点击通知书修改按钮重新编辑通知书
    override fun onFix(item: VerifyList.VerifyItem) {
        startActivity(
            Intent(getContext(), PublishVerifyActivity::class.java).putExtra(
                "item",
                item
            )
        )
        // Passing the item opens the publish screen for editing, whereas onRightClick opens it
        // with no item.
        openPageAnim()
    }

    /**
     * Shows the notice image in a dialog; tapping the image swaps the dialog for the zoom popup,
     * and "补充" opens PublishVerifyActivity with the item, just as onFix does.
     */
    override fun onFixBook(img: String, item: VerifyList.VerifyItem) {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_notice_book, null)
        builder.setView(view)
        // With back-cancel and outside touch both off, the dialog closes only through the close
        // icon, the image tap or the button.
        builder.setCancelable(false)
        val dialog = builder.show()
        dialog.setCanceledOnTouchOutside(false)
        view.findViewById<AppCompatTextView>(R.id.dialog_approval_title).text = "通知书"
        view.findViewById<AppCompatImageView>(R.id.dialog_approval_msg)
            .displayImage(img)
        view.findViewById<AppCompatImageView>(R.id.dialog_approval_msg)
            .setOnClickListener {
                dialog.dismiss()
                showBigImage(img)
            }
        view.findViewById<AppCompatButton>(R.id.dialog_approval_right).text = "补充"
        view.findViewById<AppCompatButton>(R.id.dialog_approval_right).setOnClickListener {
            dialog.dismiss()
            startActivity(Intent(getContext(), PublishVerifyActivity::class.java).putExtra("item", item))
            openPageAnim()
        }
        view.findViewById<AppCompatImageView>(R.id.dialog_approval_close)
            .setOnClickListener {
                dialog.dismiss()
            }
    }

    /**
     * Uses the same dialog layout as onFixBook but hides the right button, so the dialog can only
     * be viewed and closed.
     */
    override fun onNoticeBook(img: String) {
        val builder = AlertDialog.Builder(this)
        val view = LayoutInflater.from(this).inflate(R.layout.layout_dialog_notice_book, null)
        builder.setView(view)
        builder.setCancelable(false)
        val dialog = builder.show()
        dialog.setCanceledOnTouchOutside(false)
        view.findViewById<AppCompatTextView>(R.id.dialog_approval_title).text = "通知书"
        view.findViewById<AppCompatImageView>(R.id.dialog_approval_msg)
            .displayImage(img)
        view.findViewById<AppCompatImageView>(R.id.dialog_approval_msg)
            .setOnClickListener {
                dialog.dismiss()
                showBigImage(img)
            }
        view.findViewById<AppCompatButton>(R.id.dialog_approval_right).visibility = View.GONE
        view.findViewById<AppCompatImageView>(R.id.dialog_approval_close)
            .setOnClickListener {
                dialog.dismiss()
            }
    }

    /**
     * The view and popup are built once and reused; each call resets the PhotoView's zoom before
     * loading the new image.
     */
    private fun showBigImage(uri: String) {
        if (bigView == null)
            bigView =
                LayoutInflater.from(getContext()).inflate(R.layout.pop_big_img, null)
        if (bigPop == null) {
            // MATCH_PARENT both ways, so the popup covers the whole window.
            bigPop = PopupWindow(bigView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            // A background drawable is set together with outside-touch and focus so the popup can
            // be dismissed by touch and can receive key events.
            bigPop?.setBackgroundDrawable(PaintDrawable())
            bigPop?.isOutsideTouchable = true
            bigPop?.isFocusable = true
        }
        bigView?.findViewById<PhotoView>(R.id.big_img)?.let {
            it.reset()
            it.displayImage(uri)
            //点击大图隐藏大图
            it.setOnClickListener { bigPop?.dismiss() }
        }
        //按返回键盘推出大图弹窗
        bigView?.setOnKeyListener { _, keyCode, _ ->
            if (keyCode == KeyEvent.KEYCODE_BACK) {
                // The listener returns false in every case, so the key event is not consumed after
                // the dismiss.
                bigPop?.dismiss()
            }
            false
        }
        // Anchored to the window's decor view at offset 0,0; because the popup fills the window,
        // gravity has little visible effect.
        bigPop?.showAtLocation(window.decorView, Gravity.BOTTOM, 0, 0)
    }

    override fun onLeftClick() {
        // Routes through onBackPressed so the toolbar back button also finishes the page with the
        // closing animation.
        this.onBackPressed()
    }

    //发布核销审核
    override fun onRightClick() {
        // Opens the publish screen with no item, which starts a fresh publish.
        startActivity(Intent(getContext(), PublishVerifyActivity::class.java))
        openPageAnim()
    }

    override fun onDestroy() {
        // Removed before super.onDestroy so no publish notice can reach this finished page.
        RxBus.getInstance().removeSubscription(VerifyManagerActivity::class.java)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // finish and closePageAnim run after the default back handling, so the page always closes
        // with its animation.
        super.onBackPressed()
        finish()
        closePageAnim()
    }

}
