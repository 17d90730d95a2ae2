/*
 * Holds one album's listing data and derives its cover-art content URI from the album id.
 */
package com.pelnotra.app.data.entity

import android.net.Uri

/**
 * 专辑数据实体
 */
data class Album(
    val id: Long,
    val name: String,
    val artist: String,
    val songCount: Int,
    val year: Int = 0
) {
    val albumArtUri: Uri
        get() = Uri.parse("content://media/external/audio/albumart/$id")
}
