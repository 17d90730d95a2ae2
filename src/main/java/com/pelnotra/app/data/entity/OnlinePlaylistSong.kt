package com.pelnotra.app.data.entity

/**
 * 在线歌单歌曲
 * 用于关联歌单与在线歌曲
 */
data class OnlinePlaylistSong(
    val playlistId: Long,
    val onlineSongId: String,
    val platform: String,
    val name: String,
    val artist: String,
    val album: String = "",
    val addedAt: Long = System.currentTimeMillis(),
    val orderIndex: Int = 0
) {
    /**
     * 转换为在线歌曲对象
     */
    fun toOnlineSong(): OnlineSong = OnlineSong(
        onlineSongId,
        name,
        artist,
        album,
        platform
    )
}
