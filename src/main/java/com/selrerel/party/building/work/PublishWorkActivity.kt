/*
 * Lets the user write a work entry with a title and a rich-text body, insert an uploaded image
 * into the body, and submit it either as a save or as a send. A WorkList.WorkItem posted on RxBus
 * fills the fields and workInformationId, which every later publish call carries. The subscription
 * is filed under this class and released in onDestroy. Images go from the picker callbacks through
 * GalleryHelper into onActivityResult, then up through UpFile.upFile, and end in the editor as an
 * image URL.
 */
package com.selrerel.party.building.work

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View

import io.reactivex.functions.Consumer

import com.dalnofen.gallery.GalleryHelper
import com.selrerel.RxBus
import com.selrerel.base.BaseActivity
import com.selrerel.annotation.ToolbarClickAdapter
import com.selrerel.annotation.PageLayout
import com.selrerel.party.building.R
import com.selrerel.party.building.bean.Operate
import com.selrerel.party.building.bean.RxNotice
import com.selrerel.party.building.bean.UpFile
import com.selrerel.party.building.bean.WorkList
import com.selrerel.party.building.callback.ResultListener
import com.selrerel.party.building.manager.emptyOrNull
import com.selrerel.party.building.manager.loginOutTime
import com.selrerel.party.building.manager.ImagePicker
import com.selrerel.party.building.manager.Preference
import com.selrerel.util.ManifestUtil
import com.selrerel.util.SoftKeyboard
import com.selrerel.util.closePageAnim
import com.selrerel.util.setupToolbar
import com.selrerel.util.openPageAnim
import com.selrerel.util.topToast

import kotlinx.android.synthetic.main.activity_publish_work.*

@PageLayout(R.layout.activity_publish_work)
class PublishWorkActivity : BaseActivity(), ImagePicker.OnSelectListener {

    // Read from preferences with an empty default, and sent with both the publish and the upload
    // requests.
    val user_token: String by Preference(Preference.preferenceName, Preference.USER_TOKEN, "")
    // Stays 0 unless a WorkItem arrives over RxBus, and its current value goes with every publish
    // call, both save and send.
    private var workInformationId = 0

    override fun initData() {
        //接受草稿箱传来的数据
        val rxBus = RxBus.getInstance()
        // Each WorkItem posted on the bus overwrites the title, the body html and
        // workInformationId, while a null item leaves them untouched.
        val subscription = rxBus.subscribe(WorkList.WorkItem::class.java, Consumer<WorkList.WorkItem> {
            if (it != null) {
                publish_work_title.setText(it.title)
                publish_work_content.html = it.content
                workInformationId = it.work_information_id
            }
        }, Consumer<Throwable> {
            // 忽略错误
        })
        //全局事件管理。收集事件。退出关流绑定。
        rxBus.addSubscription(this::class.java,subscription)
        //绑定键盘监听
        SoftKeyboard(this).setOnKeyboardChangeListener { showing, _ ->
            if (showing) {
                // The utility row is visible only while the soft keyboard is open.
                publish_work_util.visibility = View.VISIBLE
            } else {
                publish_work_util.visibility = View.GONE
            }
        }
    }

    override fun setToolbar(savedInstanceState: Bundle?) {
        setupToolbar(toolbar, toolbar_title,
            getString(R.string.string_publish_work), toolbar_left, true,
            showRight = false, listener = object : ToolbarClickAdapter() {
            override fun onLeftClick() {
                onBackPressed()
            }
        })
    }

    override fun initView() {
        publish_work_content.setEditorFontSize(16)
        publish_work_content.setEditorFontColor(Color.BLACK)
        publish_work_content.setPadding(10, 10, 10, 10)
        publish_work_content.setPlaceholder("信息输入")
        publish_work_imgs.setOnClickListener {
            // This activity is the OnSelectListener, so the picker answers through onCamera or
            // onAlbum.
            ImagePicker.get().create(context, this)
        }
        publish_work_save.setOnClickListener {
            // 1 means save and 2 means send; publish passes the value to the server, and only 2
            // also posts the work_publish notice.
            publish(1)
        }
        publish_work_send.setOnClickListener {
            publish(2)
        }
        publish_work_draft.setOnClickListener {
            startActivity(Intent(context, WorkDraftActivity::class.java))
            openPageAnim()
        }
    }

    private fun publish(isPublish: Int) {
        val title = publish_work_title.text.toString()
        // The editor's html stays null until something is typed into it.
        val content = publish_work_content.html ?: ""
        // The request is sent only when emptyOrNull returns true for the title checked against its
        // hint and for the body checked against the editor's placeholder; otherwise the click does
        // nothing.
        if (title.emptyOrNull(publish_work_title.hint.toString())) {
            if (content.emptyOrNull("信息输入")) {
                // The image argument is always empty, because uploaded images are already embedded
                // as URLs inside content.
                Operate.publishWork(context, user_token, workInformationId, title, content, "", isPublish,
                    object : ResultListener<Operate> {
                        override fun onSuccess(result: Operate) {
                            publish_work_title.setText("")
                            publish_work_content.setHtml("")
                            this@PublishWorkActivity.topToast(result.msg)
                            if (isPublish == 2) {
                                // Only a send broadcasts a work_publish notice on RxBus; a save
                                // does not.
                                RxBus.getInstance().post(RxNotice("work_publish", 0))
                            }
                            // After success the page closes through onBackPressed, which also
                            // finishes it and plays the close animation.
                            onBackPressed()
                        }

                        override fun onFailure(code: Int, info: String) {
                            // Failures go to loginOutTime with the server code and message, and
                            // the form is not cleared.
                            this@PublishWorkActivity.loginOutTime(code, info)
                        }
                    })
            }
        }
    }

    override fun onCamera() {
        GalleryHelper.with(this).mediaType(1).requestCode(12).launch()
    }

    override fun onAlbum() {
        GalleryHelper.with(this).mediaType(0).requestCode(12).singleSelect().maxCount(1).launch()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 12 with RESULT_OK is handled. The same 12 is given to requestCode() in both
        // onCamera and onAlbum.
        if (12 == requestCode && resultCode == Activity.RESULT_OK) {
            if (null != data?.getStringArrayListExtra("PHOTOS")) {
                // Only the first path in the returned list is uploaded, and album picking is
                // limited to a single image by singleSelect and maxCount 1.
                upImg(data.getStringArrayListExtra("PHOTOS")[0])
            }
        }
    }

    private fun upImg(path: String) {
        UpFile.upFile(context, user_token, path, object : ResultListener<UpFile> {
            override fun onSuccess(result: UpFile) {
                // The upload result carries only the stored file name, so the full URL is built by
                // prefixing the server's upload directory (under BASE_URL).
                publish_work_content.insertImage(ManifestUtil.getMetaData(context, "BASE_URL") + "upload/" + result.row.sever_file_name, "dachshund")
            }

            override fun onFailure(code: Int, info: String) {
                this@PublishWorkActivity.loginOutTime(code, info)
            }
        })
    }

    override fun onDestroy() {
        // Releases the subscription filed under this class in initData, before the base class
        // tears down.
        RxBus.getInstance().removeSubscription(this::class.java)
        super.onDestroy()
    }

    override fun onBackPressed() {
        // finish and closePageAnim follow super.onBackPressed, so the toolbar's left button and a
        // successful publish all exit with the same animation.
        super.onBackPressed()
        finish()
        closePageAnim()
    }
}
