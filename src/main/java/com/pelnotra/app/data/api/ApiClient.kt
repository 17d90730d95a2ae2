/*
 * Keeps one shared OkHttp client with logging, 30-second timeouts and redirect following, and
 * builds a Retrofit TuneHubApi for the current base URL on first read. updateBaseUrl normalises
 * the URL and drops the cached API when it changes, so the next tuneHubApi read rebuilds it
 * against the new URL. Set a real URL with updateBaseUrl before the first read.
 */
package com.pelnotra.app.data.api

import android.util.Log
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

object ApiClient {

    // Bodies are logged only where debug logging is switched on for this tag (off in release).
    private val loggingInterceptor = HttpLoggingInterceptor().apply {
        level = if (Log.isLoggable("ApiClient", Log.DEBUG)) HttpLoggingInterceptor.Level.BODY else HttpLoggingInterceptor.Level.NONE
    }

    private val okHttpClient = OkHttpClient.Builder()
        .addInterceptor(loggingInterceptor)
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .writeTimeout(30, TimeUnit.SECONDS)
        .followRedirects(true)
        .followSslRedirects(true)
        .build()

    private var _tuneHubApi: TuneHubApi? = null
    
    /**
     * Returns the cached instance; otherwise createApi builds one and stores it, so later reads
     * reuse it until updateBaseUrl clears it.
     */
    val tuneHubApi: TuneHubApi
        get() = _tuneHubApi ?: createApi(currentBaseUrl)

    private var currentBaseUrl: String = ""

    fun updateBaseUrl(baseUrl: String) {
        // Trims whitespace and trailing slashes, so " host/api// " becomes "host/api" and
        // equivalent URLs cause no rebuild.
        val cleanUrl = baseUrl.trim().ifBlank { "" }.trimEnd('/')
        if (cleanUrl != currentBaseUrl) {
            currentBaseUrl = cleanUrl
            _tuneHubApi = null
            Log.d("ApiClient", "API Base URL changed to: $cleanUrl")
        }
    }

    fun getBaseUrl(): String = currentBaseUrl

    private fun createApi(baseUrl: String): TuneHubApi {
        // Retrofit requires a base URL ending in '/', so exactly one is appended.
        val retrofit = Retrofit.Builder()
            .baseUrl(baseUrl.trimEnd('/') + "/")
            .client(okHttpClient)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
        _tuneHubApi = retrofit.create(TuneHubApi::class.java)
        return _tuneHubApi!!
    }
}
