package com.pelnotra.app.data.analytics

/**
 * 统计事件；timestamp 为创建时刻
 */
data class AnalyticsEvent(
    val userId: String?,
    val eventType: String,
    val eventData: Map<String, String>,
    val deviceInfo: DeviceInfo,
    val appVersion: String,
    val timestamp: Long = System.currentTimeMillis()
)
