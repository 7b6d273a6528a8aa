/*
 * Application subclass that stores itself in the companion's instance when created, and then sets
 * up screen adaptation and the IM helper. The refresh-layout defaults are registered once, while
 * the application object is constructed.
 */
package com.selrerel.party.building

import android.app.Application
import com.scwang.smart.refresh.footer.ClassicsFooter
import com.scwang.smart.refresh.header.ClassicsHeader
import com.scwang.smart.refresh.layout.SmartRefreshLayout
import com.selrerel.party.building.im.helper.IMHelper
import com.selrerel.util.ScreenAdapter

/**
 * The application. Preference reads and writes its files through App.instance, so it is set
 * before anything else.
 */
class App : Application() {

    override fun onCreate() {
        super.onCreate()
        instance = this
        // Density adaptation from the manifest meta-data fit_width, fit_height and fit_inch.
        ScreenAdapter.init(this)
        // SDK start-up: IM (EaseUI and EMClient); push is started by MainActivity.
        IMHelper.getInstance().init(this)
    }

    /**
     * Kotlin runs this init block during construction, before onCreate, so the creators are
     * registered before any refresh layout can be inflated.
     */
    init {
        // The refresh layouts' header and footer, which pull-to-refresh and load-more run through.
        SmartRefreshLayout.setDefaultRefreshHeaderCreator { context, _ -> ClassicsHeader(context) }
        SmartRefreshLayout.setDefaultRefreshFooterCreator { context, _ -> ClassicsFooter(context) }
    }

    companion object {
        /**
         * lateinit with a private setter, so only onCreate assigns it. Reading it before then
         * throws UninitializedPropertyAccessException.
         */
        lateinit var instance: App
            private set

        /**
         * JvmStatic lets Java call App.get() without going through Companion.
         */
        @JvmStatic
        fun get(): App = instance
    }
}
