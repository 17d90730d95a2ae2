package com.pelnotra.app.data.api

/**
 * 歌单歌曲项
 */
data class PlaylistSongItem(
    val id: String,
    val name: String,
    val artist: String?,
    val album: String?,
    val types: List<String>?
)
