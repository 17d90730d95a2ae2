package com.pelnotra.app.data.api

/**
 * 公告
 */
data class Announcement(
    val id: Long,
    val title: String
)
