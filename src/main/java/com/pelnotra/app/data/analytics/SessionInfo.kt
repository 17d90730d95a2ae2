package com.pelnotra.app.data.analytics

/**
 * 一次使用会话
 */
data class SessionInfo(
    val userId: String?,
    val sessionId: String,
    val sessionStart: Long,
    val sessionEnd: Long,
    val sessionDuration: Long,
    val songsPlayed: Int,
    val deviceInfo: DeviceInfo,
    val appVersion: String
)
