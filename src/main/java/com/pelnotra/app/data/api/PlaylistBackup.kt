package com.pelnotra.app.data.api

/**
 * 歌单备份模型
 */
data class PlaylistBackup(
    val name: String,
    val type: String,
    val description: String,
    val songs: List<SongBackup>
)
