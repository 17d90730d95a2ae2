/*
 * Song details in which name and artist are required, while album, url, pic and lrc may be null.
 */
package com.pelnotra.app.data.api

data class SongInfoData(
    val name: String,
    val artist: String,
    val album: String?,
    val url: String?,
    val pic: String?,
    val lrc: String?
)
