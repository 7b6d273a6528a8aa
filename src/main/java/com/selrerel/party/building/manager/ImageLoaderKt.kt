package com.selrerel.party.building.manager

import android.graphics.Bitmap
import android.net.Uri
import android.widget.ImageView
import com.b.a.l
import com.selrerel.party.building.R
import com.selrerel.party.building.util.CircleBorderTransformation
import jp.wasabeef.a.a.a_2
import jp.wasabeef.a.a.d_2
import jp.wasabeef.a.a.e_2
import jp.wasabeef.a.a.j

// ImageView extensions built on the shrunk Glide API (l.c(context) starts a request, a(this) loads into the view)

fun ImageView.displayImage(url:String?,errorRes:Int = R.drawable.icon_banner_img){
    // url is appended to the fixed upload base. A null url becomes the text "null" in the
    // template, so a request is still made. A bare null argument is ambiguous between the String?,
    // Bitmap? and Uri? overloads and won't compile.
    var context = this.context
    l
            .c(context)
            .a("http://www.demo-host.example/upload/"+"${url}")
            .a(false)
            .j(errorRes)
            .d(errorRes)
            .a(this)
}

/**
 * url is passed as-is with no upload base in front, and null is handed straight to a.
 */
fun ImageView.displayImageNoBase(url: String?,errorRes:Int = R.drawable.icon_banner_img){
    var context = this.context
    l.c(context).a(url)
            .a(false)
            .j(errorRes)
            .d(errorRes)
            .a(this)
}
fun ImageView.displayImageEmpty(){
    l.c(context).a("")
            .a(this)
}
fun ImageView.displayImage(
        url: Bitmap?,
        errorRes: Int = R.drawable.icon_banner_img
) {
    l.c(context).a("http://www.demo-host.example/upload/" +"${url}")
            .j(errorRes)
            .d(errorRes)
            .a(this)
}
fun ImageView.displayImage(url: Uri?,errorRes:Int = R.drawable.icon_banner_img){
    var context = this.context
    l
    .c(context)
    .a(url)
    .d()
    .d(errorRes)
    .j(errorRes)
    .a(this)
}
fun ImageView.cropImage(url:String?,errorRes:Int = R.drawable.icon_banner_img){
    var context = this.context
    l
            .c(context)
            .a("http://www.demo-host.example/upload/"+"$url")
            .a(e_2(context))
            .j(errorRes)
            .d(errorRes)
            .a(this)
}
fun ImageView.blurImage(url: String?,blur:Int = 21,errorRes:Int = R.drawable.icon_banner_img){
    l
            .c(context)
            .a("http://www.demo-host.example/upload/" +"${url}")
            .j()
            .a(a_2(context, blur))
            .d(errorRes)
            .b(errorRes)
            .a(this)
}
fun ImageView.circleImage(url: String?,errorRes:Int = R.drawable.icon_banner_img){
    l.c(context)
            .a("http://www.demo-host.example/upload/" +"${url}")
            .j()
            .a( d_2(context))
            .d(errorRes)
            .b(errorRes)
            .a(this)
}
fun ImageView.circleBorderImage(url:String?,errorRes:Int = R.drawable.icon_banner_img){
    l.c(context)
            .a("http://www.demo-host.example/upload/" +"${url}")
            .j()
            .a(
                    CircleBorderTransformation(
                            context,
                            5,
                            context.resources.getColor(android.R.color.white)
                    )
            )
            .d(errorRes)
            .b(errorRes)
            .a(this)
}
/**
 * Loads the Int directly with no base, and passes 1 where the String? overload passes 5. A bare
 * null call is ambiguous with the String? overload.
 */
fun ImageView.circleBorderImage(url:Int?,errorRes:Int = R.drawable.icon_banner_img){
    l.c(context)
    .a(url)
    .j()
    .a(
            CircleBorderTransformation(
                    context,
                    1,
                    context.resources.getColor(android.R.color.white)
            )
    )
    .d(errorRes)
    .b(errorRes)
    .a(this)
}
/**
 * Unlike the String? circleImage, which uses d_2, this overload uses CircleBorderTransformation
 * with 5 and white, the same values as circleBorderImage.
 */
fun ImageView.circleImage(bitmap:Uri?,errorRes:Int = R.drawable.icon_banner_img){
    l.c(context)
    .a(bitmap)
    .j()
    .a(
            CircleBorderTransformation(
                    context,
                    5,
                    context.resources.getColor(android.R.color.white)
            )
    )
    .d(errorRes)
    .b(errorRes)
    .a(this)
}

/**
 * round is passed to j with 0 fixed as the third argument. The default is 8.
 */
fun ImageView.roundImage(url:String?,round: Int = 8,errorRes:Int = R.drawable.icon_banner_img){
    l.c(context)
            .a("http://www.demo-host.example/upload/" +"${url}")
            .j()
            .a(j(context, round, 0))
            .d(errorRes)
            .b(errorRes)
            .a(this)
}
