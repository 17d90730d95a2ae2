/*
 * Holds one search hit: id, name and artist always set; album and platform nullable.
 */
package com.pelnotra.app.data.api

data class SearchResult(
    val id: String,
    val name: String,
    val artist: String,
    val album: String?,
    val platform: String?
)
