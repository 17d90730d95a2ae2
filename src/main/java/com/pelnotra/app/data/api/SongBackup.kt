/*
 * Song backup record where every field is non-null and isLocal is a plain flag.
 */
package com.pelnotra.app.data.api

data class SongBackup(
    val id: String,
    val name: String,
    val artist: String,
    val album: String,
    val platform: String,
    val isLocal: Boolean
)
