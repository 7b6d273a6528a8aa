package com.selrerel.party.building.manager

import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.selrerel.party.building.App
import com.selrerel.party.building.R
import com.selrerel.party.building.util.CircleBorderTransformation
import com.selrerel.util.ManifestUtil
import jp.wasabeef.glide.transformations.BlurTransformation
import jp.wasabeef.glide.transformations.CropCircleTransformation
import jp.wasabeef.glide.transformations.CropSquareTransformation
import jp.wasabeef.glide.transformations.RoundedCornersTransformation
import java.io.ByteArrayOutputStream

// ImageView extensions built on the Glide API (Glide.with(context) starts a request, into(this) loads into the view)

/** Where the server serves uploaded files: upload/ under the manifest's BASE_URL. */
private fun uploadBase() = ManifestUtil.getMetaData(App.instance, "BASE_URL") + "upload/"

fun ImageView.displayImage(url:String?,errorRes:Int = R.drawable.icon_banner_img){
    // url is appended to the upload base. A null url becomes the text "null" in the
    // template, so a request is still made. A bare null argument is ambiguous between the String?,
    // Bitmap? and Uri? overloads and won't compile.
    Glide
            .with(context)
            .load(uploadBase()+"${url}")
            .skipMemoryCache(false)
            .error(errorRes)
            .placeholder(errorRes)
            .into(this)
}

/**
 * url is passed as-is with no upload base in front, and null is handed straight to load.
 */
fun ImageView.displayImageNoBase(url: String?,errorRes:Int = R.drawable.icon_banner_img){
    Glide.with(context).load(url)
            .skipMemoryCache(false)
            .error(errorRes)
            .placeholder(errorRes)
            .into(this)
}
fun ImageView.displayImageEmpty(){
    Glide.with(context).load("")
            .into(this)
}
fun ImageView.displayImage(
        url: Bitmap?,
        errorRes: Int = R.drawable.icon_banner_img
) {
    // Glide 3 takes no Bitmap, so the bitmap goes in as PNG bytes; a null one shows errorRes.
    Glide.with(context).load(url?.let { ByteArrayOutputStream().apply { it.compress(Bitmap.CompressFormat.PNG, 100, this) }.toByteArray() })
            .error(errorRes)
            .placeholder(errorRes)
            .into(this)
}
fun ImageView.displayImage(url: Uri?,errorRes:Int = R.drawable.icon_banner_img){
    Glide
    .with(context)
    .load(url)
    .centerCrop()
    .placeholder(errorRes)
    .error(errorRes)
    .into(this)
}
fun ImageView.cropImage(url:String?,errorRes:Int = R.drawable.icon_banner_img){
    Glide
            .with(context)
            .load(uploadBase()+"$url")
            .bitmapTransform(CropSquareTransformation(context))
            .error(errorRes)
            .placeholder(errorRes)
            .into(this)
}
fun ImageView.blurImage(url: String?,blur:Int = 21,errorRes:Int = R.drawable.icon_banner_img){
    Glide
            .with(context)
            .load(uploadBase() +"${url}")
            .asBitmap()
            .transform(BlurTransformation(context, blur))
            .error(errorRes)
            .placeholder(errorRes)
            .into(this)
}
fun ImageView.circleImage(url: String?,errorRes:Int = R.drawable.icon_banner_img){
    Glide.with(context)
            .load(uploadBase() +"${url}")
            .asBitmap()
            .transform( CropCircleTransformation(context))
            .error(errorRes)
            .placeholder(errorRes)
            .into(this)
}
fun ImageView.circleBorderImage(url:String?,errorRes:Int = R.drawable.icon_banner_img){
    Glide.with(context)
            .load(uploadBase() +"${url}")
            .asBitmap()
            .transform(
                    CircleBorderTransformation(
                            context,
                            5,
                            context.resources.getColor(android.R.color.white)
                    )
            )
            .error(errorRes)
            .placeholder(errorRes)
            .into(this)
}
/**
 * Loads the Int directly with no base, and passes 1 where the String? overload passes 5. A bare
 * null call is ambiguous with the String? overload.
 */
fun ImageView.circleBorderImage(url:Int?,errorRes:Int = R.drawable.icon_banner_img){
    Glide.with(context)
    .load(url)
    .asBitmap()
    .transform(
            CircleBorderTransformation(
                    context,
                    1,
                    context.resources.getColor(android.R.color.white)
            )
    )
    .error(errorRes)
    .placeholder(errorRes)
    .into(this)
}
/**
 * Unlike the String? circleImage, which uses CropCircleTransformation, this overload uses CircleBorderTransformation
 * with 5 and white, the same values as circleBorderImage.
 */
fun ImageView.circleImage(bitmap:Uri?,errorRes:Int = R.drawable.icon_banner_img){
    Glide.with(context)
    .load(bitmap)
    .asBitmap()
    .transform(
            CircleBorderTransformation(
                    context,
                    5,
                    context.resources.getColor(android.R.color.white)
            )
    )
    .error(errorRes)
    .placeholder(errorRes)
    .into(this)
}

/**
 * round is passed to RoundedCornersTransformation with 0 fixed as the third argument. The default is 8.
 */
fun ImageView.roundImage(url:String?,round: Int = 8,errorRes:Int = R.drawable.icon_banner_img){
    Glide.with(context)
            .load(uploadBase() +"${url}")
            .asBitmap()
            .transform(RoundedCornersTransformation(context, round, 0))
            .error(errorRes)
            .placeholder(errorRes)
            .into(this)
}
