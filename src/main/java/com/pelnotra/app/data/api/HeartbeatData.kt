/*
 * Snapshot of playback state; optional fields default to null, and timestamp defaults to creation
 * time in epoch milliseconds.
 */
package com.pelnotra.app.data.api

data class HeartbeatData(
    val isPlaying: Boolean,
    val currentSong: String? = null,
    val platform: String? = null,
    val clientIp: String? = null,              // 客户端IP
    val timestamp: Long = System.currentTimeMillis()
)
