package com.pelnotra.app.data.entity

/**
 * 歌单实体类
 */
data class Playlist(
    val id: Long = 0,
    val name: String,
    val description: String = "",
    val type: PlaylistType,  // LOCAL or ONLINE
    val coverUri: String? = null,  // 歌单封面
    val createdAt: Long = System.currentTimeMillis(),
    val updatedAt: Long = System.currentTimeMillis()
)
