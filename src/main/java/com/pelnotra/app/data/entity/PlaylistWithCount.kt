package com.pelnotra.app.data.entity

/**
 * 带有歌曲数量的歌单
 */
data class PlaylistWithCount(
    val playlist: Playlist,
    val songCount: Int
)
