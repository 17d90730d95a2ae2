package com.pelnotra.app.data.api

/**
 * 歌单信息
 */
data class PlaylistInfo(
    val name: String?,
    val author: String?,
    val description: String?
)
