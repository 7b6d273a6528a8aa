/*
 * Builds and caches one Retrofit instance that parses responses with Gson and returns calls as
 * RxJava2 types. The instance is rebuilt only when the manifest's BASE_URL changes.
 */
package com.briletra.http

import com.selrerel.party.building.App
import com.selrerel.util.ManifestUtil
import retrofit2.Retrofit
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Retrofit for the server named by the manifest meta-data BASE_URL (ending in "/"), with the Gson
 * converter and the RxJava2 call adapter.
 */
class RetrofitClient private constructor(private val baseUrl: String) {

    val retrofit: Retrofit = Retrofit.Builder()
            .baseUrl(baseUrl)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
            .build()

    companion object {
        private var instance: RetrofitClient? = null

        /**
         * BASE_URL is read on every call; the client is built again when it differs from the one
         * the current client was built with.
         */
        @JvmStatic
        fun getInstance(): RetrofitClient {
            // The !! throws when the meta-data is missing. Switching BASE_URL to another server
            // between calls yields a fresh client, while an unchanged value returns the cached
            // one.
            val baseUrl = ManifestUtil.getMetaData(App.instance, "BASE_URL")!!
            if (instance?.baseUrl != baseUrl) instance = RetrofitClient(baseUrl)
            return instance!!
        }
    }
}
