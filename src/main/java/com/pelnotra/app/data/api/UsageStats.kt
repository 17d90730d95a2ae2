package com.pelnotra.app.data.api

/**
 * 使用统计（上报到账户后端）
 */
data class UsageStats(
    val appVersion: String,
    val deviceModel: String,
    val androidVersion: String,
    val totalListenTime: Long,
    val launchCount: Int,
    val songsPlayed: Int,
    val searchCount: Int
)
