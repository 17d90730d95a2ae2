package com.pelnotra.app.data.entity

/**
 * 歌单-歌曲关联
 */
data class PlaylistSong(
    val playlistId: Long,
    val songId: Long,
    val addedAt: Long = System.currentTimeMillis(),
    val orderIndex: Int = 0  // 歌单内排序
)
