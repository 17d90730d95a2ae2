/*
 * Holds one local audio track's metadata and derives media-store content URIs and a
 * minutes:seconds duration string from it.
 */
package com.pelnotra.app.data.entity

import android.net.Uri

/**
 * 本地歌曲实体类
 */
data class Song(
    val id: Long,
    val title: String,
    val artist: String,
    val album: String,
    val albumId: Long,
    val duration: Long,
    val path: String,
    val dateAdded: Long,
    val size: Long,
    val trackNumber: Int = 0
) {
    /**
     * 获取专辑封面URI
     */
    fun getAlbumArtUri(): Uri {
        return Uri.parse("content://media/external/audio/albumart/$albumId")
    }
    
    /**
     * 获取歌曲URI
     */
    fun getContentUri(): Uri {
        return Uri.parse("content://media/external/audio/media/$id")
    }
    
    /**
     * 格式化时长
     */
    fun formatDuration(): String {
        // Duration is in milliseconds and is truncated to whole seconds, so 125900 gives 2:05.
        // Minutes are not capped at 59, so 3720000 gives 62:00.
        val minutes = (duration / 1000) / 60
        val seconds = (duration / 1000) % 60
        return String.format("%d:%02d", minutes, seconds)
    }
}
