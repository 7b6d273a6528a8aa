/*
 * Shows a full-screen popup offering cancel, album or camera, and dims the host activity while it
 * is open. create inflates the layout, wires one click handler per choice, then shows the window
 * and installs a dismiss listener that restores full opacity. Each choice dismisses the popup
 * first. The album and camera choices then ask PermissionRequester for storage, or for camera plus
 * storage, and call the caller's listener only once the permission callbacks report success. A
 * single shared instance is reached through the companion's get().
 */
package com.selrerel.party.building.manager

import android.Manifest
import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.support.v7.widget.AppCompatTextView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.PopupWindow
import android.widget.TextView
import com.selrerel.fitlibrary.permission.PermissionCallback
import com.selrerel.fitlibrary.permission.PermissionItem
import com.selrerel.fitlibrary.permission.PermissionRequester
import com.selrerel.party.building.util.DisplayUtils
import com.selrerel.util.getActivity
import com.selrerel.util.topToast

class ImagePicker {

    /**
     * Receives the user's choice from create: onAlbum after storage is granted, onCamera after
     * camera and storage are both granted.
     */
    interface OnSelectListener {
        fun onCamera()
        fun onAlbum()
    }

    interface OnMSelectListener {
        fun onCamera()
        fun onAlbum()
        fun onRecordVideo()
        fun onSelectVideo()
    }


    companion object Manager {
        val REQUEST_CODE_TUKU_CAMERA = 291
        val REQUEST_CODE_TUKU_IMAGE = 293

        // Lazily created shared instance
        private var instance: ImagePicker? = null
            get() {
                // The getter builds the instance on its first read and returns that same object
                // afterwards, so the !! in get() cannot throw.
                if (field == null) {
                    field = ImagePicker()
                }
                return field
            }

        fun get(): ImagePicker {
            return instance!!
        }
    }

    /**
     * mContext must resolve to an Activity through getActivity, because showing the popup uses !!
     * on it. A null listener still runs the permission prompts but delivers nothing.
     */
    fun create(mContext:Context,listener: OnSelectListener?){
        var contentView =  LayoutInflater.from(mContext).inflate(com.selrerel.party.building.R.layout.pop_image_picker, null, false)
        // Both dimensions are MATCH_PARENT, so the popup covers the whole screen.
        val window = PopupWindow(contentView ,ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        contentView?.apply {
            this.findViewById<AppCompatTextView>(com.selrerel.party.building.R.id.image_picker_cancel)
                    .setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            // Dismissing fires the dismiss listener set below, which puts the
                            // activity's alpha back to 1.0.
                            window.dismiss()
                            contentView = null
                        }

                    })


            this.findViewById<AppCompatTextView>(com.selrerel.party.building.R.id.image_picker_album)
                    .setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            // Dismissing first restores the activity's opacity before the
                            // permission prompt appears.
                            window.dismiss()
                            //判断是否有权限
                            PermissionRequester.from(mContext)
                                    .request(PermissionItem(
                                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                            mContext.resources.getString(com.selrerel.party.building.R.string.permission_storage),
                                            com.selrerel.party.building.R.drawable.permission_ic_storage), object : PermissionCallback{

                                        override fun onDenied() {
                                            mContext.topToast("没有权限！")
                                        }

                                        // Both success callbacks forward to onAlbum, so either
                                        // grant path reaches the listener.
                                        override fun onGranted() {
                                            listener?.onAlbum()
                                        }

                                        override fun onPermissionDenied(rationale: String?, requestCode: Int) {
                                            mContext.topToast("没有${rationale}")
                                        }

                                        override fun onPermissionGranted(permissions: String?, requestCode: Int) {
                                            listener?.onAlbum()
                                        }

                                    })

                        }

                    })


            this.findViewById<TextView>(com.selrerel.party.building.R.id.image_picker_camera)
                    .setOnClickListener(object :View.OnClickListener{
                        override fun onClick(v: View?) {
                            window.dismiss()
                            // Camera and storage are requested together through requestAll. Only
                            // the all-granted callback opens the camera.
                            PermissionRequester.from(mContext)
                                    .permissions(listOf(
                                            PermissionItem(
                                                    Manifest.permission.CAMERA,
                                                    mContext.resources.getString(com.selrerel.party.building.R.string.permission_camera),
                                                    com.selrerel.party.building.R.drawable.permission_ic_camera
                                            ),
                                            PermissionItem(
                                                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                                    mContext.resources.getString(com.selrerel.party.building.R.string.permission_storage),
                                                    com.selrerel.party.building.R.drawable.permission_ic_storage
                                            )
                                    )).requestAll(object : PermissionCallback{
                                        override fun onDenied() {
                                            mContext.topToast("没有权限！")
                                        }

                                        override fun onGranted() {
                                            listener?.onCamera()
                                        }

                                        override fun onPermissionDenied(rationale: String?, requestCode: Int) {
                                            mContext.topToast("没有${rationale}")
                                        }

                                        // A grant for a single permission does nothing, so
                                        // onCamera runs only through onGranted.
                                        override fun onPermissionGranted(permissions: String?, requestCode: Int) {
                                        }
                                    })
                        }

                    })


        }
        window.apply {
            this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)

            // Outside-touchable, focusable and a non-null background together let a tap outside
            // the popup or a back press dismiss it.
            setOutsideTouchable(true)

            this.isFocusable = true

            this.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            // Anchored to the decor view with an x offset of minus the screen width plus 10, for
            // example -1070 on a 1080-pixel-wide screen.
            this.showAsDropDown(mContext.getActivity()!!.window.decorView, -DisplayUtils.getScreenWidth(mContext) + 10, 0)

            // If getActivity returns null, nothing is dimmed, and the dismiss listener also skips
            // the restore.
            val activity = mContext.getActivity()
            if (activity != null) {
                activity.darkenBackground(0.5f)
            }

            // Dismissal by cancel, by a choice, or by an outside tap all come through here, so
            // opacity is restored on every path once the activity resolves.
            setOnDismissListener(object : PopupWindow.OnDismissListener {
                override fun onDismiss() {
                    val activity = mContext.getActivity()
                    if (activity != null) {
                        activity.darkenBackground(1.0f)
                    }
                }
            })

        }



    }


    /**
     * Dims the screen by setting the whole activity window's alpha. 0.5 makes it half transparent,
     * and 1.0 makes it opaque again. FLAG_DIM_BEHIND is added on each call and never cleared. A
     * null bgcolor throws at the !!.
     */
    private fun Activity.darkenBackground(bgcolor: Float?) {
        val lp = window.attributes
        lp.alpha = bgcolor!!
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
        window.attributes = lp
    }
}
