/*
 * Collects app usage events and session summaries and posts each one as JSON to a remote analytics
 * endpoint without blocking the caller. All the typed track methods go through trackEvent, which
 * builds an event holding the cached device info and app version and launches uploadEvent on a
 * coroutine scope backed by the IO dispatcher. startSession and endSession bracket a session
 * through shared mutable fields (id, start time and song count), and trackSongPlay increments the
 * song count. endSession uploads nothing unless startSession ran first. Upload failures and
 * exceptions are only printed, never rethrown or retried.
 */
package com.pelnotra.app.data.analytics

import android.content.Context
import android.content.pm.PackageInfo
import android.content.pm.PackageManager
import android.os.Build
import java.util.UUID
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class AnalyticsManager(private val context: Context) {
    
    /**
     * One client serves both upload paths, with 10-second connect and write timeouts; the read
     * timeout is left at the OkHttp default.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(10, TimeUnit.SECONDS)
        .writeTimeout(10, TimeUnit.SECONDS)
        .build()
    
    /**
     * Uploads run here because execute() blocks its thread until the response arrives.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    
    // 获取应用版本
    private val appVersion: String by lazy {
        try {
            val packageInfo: PackageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
            } else {
                @Suppress("DEPRECATION")
                context.packageManager.getPackageInfo(context.packageName, 0)
            }
            @Suppress("DEPRECATION")
            packageInfo.versionName ?: "1.0.0"
        } catch (e: Exception) {
            "1.0.0"
        }
    }
    
    // 获取设备信息
    private val deviceInfo: DeviceInfo by lazy {
        val displayMetrics = context.resources.displayMetrics
        DeviceInfo(
            deviceId = getDeviceId(),
            manufacturer = Build.MANUFACTURER,
            model = Build.MODEL,
            androidVersion = Build.VERSION.RELEASE,
            sdkInt = Build.VERSION.SDK_INT,
            screenWidth = displayMetrics.widthPixels,
            screenHeight = displayMetrics.heightPixels
        )
    }
    
    // 获取设备ID
    private fun getDeviceId(): String {
        return try {
            android.provider.Settings.Secure.getString(
                context.contentResolver,
                android.provider.Settings.Secure.ANDROID_ID
            ) ?: UUID.randomUUID().toString()
        } catch (e: Exception) {
            UUID.randomUUID().toString()
        }
    }
    
    // 会话信息
    private var currentSessionId: String? = null
    private var sessionStartTime: Long = 0
    private var sessionSongsPlayed: Int = 0
    
    // ===== 会话管理 =====
    
    // 开始会话
    fun startSession(userId: String? = null) {
        currentSessionId = UUID.randomUUID().toString()
        sessionStartTime = System.currentTimeMillis()
        sessionSongsPlayed = 0
        
        trackEvent("session_start", userId)
    }
    
    // 结束会话
    fun endSession(userId: String? = null) {
        currentSessionId?.let { sessionId ->
            val sessionEnd = System.currentTimeMillis()
            val sessionDuration = sessionEnd - sessionStartTime
            
            val sessionInfo = SessionInfo(
                userId = userId,
                sessionId = sessionId,
                sessionStart = sessionStartTime,
                sessionEnd = sessionEnd,
                sessionDuration = sessionDuration,
                songsPlayed = sessionSongsPlayed,
                deviceInfo = deviceInfo,
                appVersion = appVersion
            )
            
            // 上传会话信息
            scope.launch {
                uploadSession(sessionInfo)
            }
            
            trackEvent("session_end", userId, mapOf(
                "duration" to sessionDuration.toString(),
                "songs_played" to sessionSongsPlayed.toString()
            ))
        }
        
        // Cleared after the block so that a second endSession call does not upload the same
        // session again.
        currentSessionId = null
    }
    
    // ===== 事件追踪 =====
    
    // 追踪歌曲播放
    fun trackSongPlay(userId: String? = null, songName: String, artist: String, isOnline: Boolean) {
        // The count increments even when no session is open. startSession resets it, so plays made
        // before a session never reach a session total.
        sessionSongsPlayed++
        
        trackEvent("song_play", userId, mapOf(
            "song_name" to songName,
            "artist" to artist,
            "is_online" to isOnline.toString()
        ))
    }
    
    // 追踪下载
    fun trackDownload(userId: String? = null, songName: String, quality: String) {
        trackEvent("download", userId, mapOf(
            "song_name" to songName,
            "quality" to quality
        ))
    }
    
    // 追踪搜索
    fun trackSearch(userId: String? = null, query: String, platform: String, resultCount: Int) {
        trackEvent("search", userId, mapOf(
            "query" to query,
            "platform" to platform,
            "result_count" to resultCount.toString()
        ))
    }
    
    // 追踪功能使用
    fun trackFeatureUse(userId: String? = null, featureName: String, action: String = "use") {
        trackEvent("feature_use", userId, mapOf(
            "feature" to featureName,
            "action" to action
        ))
    }
    
    // 追踪错误
    fun trackError(userId: String? = null, errorType: String, errorMessage: String) {
        trackEvent("error", userId, mapOf(
            "error_type" to errorType,
            "error_message" to errorMessage
        ))
    }
    
    // 通用事件追踪
    fun trackEvent(eventType: String, userId: String? = null, data: Map<String, String> = emptyMap()) {
        val event = AnalyticsEvent(
            userId = userId,
            eventType = eventType,
            eventData = data,
            deviceInfo = deviceInfo,
            appVersion = appVersion
        )
        
        scope.launch {
            uploadEvent(event)
        }
    }
    
    // 上传事件到服务器
    private suspend fun uploadEvent(event: AnalyticsEvent) {
        try {
            val baseUrl = "https://analytics-api.example"
            val url = "$baseUrl/api/analytics/event"
            
            val json = eventToJson(event)
            val requestBody = json.toRequestBody("application/json".toMediaType())
            
            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()
            
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    println("Analytics upload failed: ${response.code}")
                }
            }
        } catch (e: Exception) {
            println("Analytics error: ${e.message}")
        }
    }
    
    // 将事件转换为JSON
    private fun eventToJson(event: AnalyticsEvent): String {
        val jsonObject = org.json.JSONObject().apply {
            // JSONObject.put with a null value removes the key, so a null userId is left out of
            // the payload.
            put("userId", event.userId)
            put("eventType", event.eventType)
            // The string map becomes a nested object, so counts such as result_count arrive as
            // strings.
            put("eventData", org.json.JSONObject(event.eventData))
            put("deviceInfo", deviceInfoToJson(event.deviceInfo))
            put("appVersion", event.appVersion)
            put("timestamp", event.timestamp)
        }
        return jsonObject.toString()
    }
    
    // 将设备信息转换为JSON
    private fun deviceInfoToJson(deviceInfo: DeviceInfo): org.json.JSONObject {
        return org.json.JSONObject().apply {
            put("deviceId", deviceInfo.deviceId)
            put("manufacturer", deviceInfo.manufacturer)
            put("model", deviceInfo.model)
            put("androidVersion", deviceInfo.androidVersion)
            put("sdkInt", deviceInfo.sdkInt)
            put("screenWidth", deviceInfo.screenWidth)
            put("screenHeight", deviceInfo.screenHeight)
        }
    }
    
    // 上传会话信息
    private suspend fun uploadSession(session: SessionInfo) {
        try {
            val baseUrl = "https://analytics-api.example"
            val url = "$baseUrl/api/analytics/session"
            
            val json = sessionToJson(session)
            val requestBody = json.toRequestBody("application/json".toMediaType())
            
            val request = Request.Builder()
                .url(url)
                .post(requestBody)
                .build()
            
            client.newCall(request).execute().use { response ->
                if (!response.isSuccessful) {
                    println("Session upload failed: ${response.code}")
                }
            }
        } catch (e: Exception) {
            println("Session upload error: ${e.message}")
        }
    }
    
    // 将会话转换为JSON
    private fun sessionToJson(session: SessionInfo): String {
        // As in eventToJson, a null userId omits the key. The start, end and duration fields are
        // written as millisecond longs.
        val jsonObject = org.json.JSONObject().apply {
            put("userId", session.userId)
            put("sessionId", session.sessionId)
            put("sessionStart", session.sessionStart)
            put("sessionEnd", session.sessionEnd)
            put("sessionDuration", session.sessionDuration)
            put("songsPlayed", session.songsPlayed)
            put("deviceInfo", deviceInfoToJson(session.deviceInfo))
            put("appVersion", session.appVersion)
        }
        return jsonObject.toString()
    }
}
