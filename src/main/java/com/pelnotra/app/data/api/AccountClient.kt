/*
 * Builds the account backend's Retrofit interface on one OkHttp client with 15-second connect and
 * read timeouts.
 */
package com.pelnotra.app.data.api

import com.pelnotra.app.data.preferences.AppPreferences
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * 账户后端客户端：地址为 AppPreferences.BACKEND_SERVER_URL，系统属性 backend.url 可指向另一台服务器
 */
object AccountClient {

    /**
     * Shared by every Retrofit instance that accountApi creates.
     */
    private val okHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(15, TimeUnit.SECONDS)
        .build()

    /**
     * Read anew on each access, so setting the backend.url system property takes effect at the
     * next accountApi read; trailing slashes are later cut to exactly one.
     */
    val baseUrl: String
        get() = System.getProperty("backend.url") ?: AppPreferences.BACKEND_SERVER_URL

    /** Built for the base URL in force at each read. */
    val accountApi: AccountApi
        get() = Retrofit.Builder()
            .baseUrl(baseUrl.trimEnd('/') + "/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
            .create(AccountApi::class.java)
}
