/*
 * Pairs a numeric code and a non-null message with SongInfoData that may be null.
 */
package com.pelnotra.app.data.api

data class SongInfoResponse(
    val code: Int,
    val message: String,
    val data: SongInfoData?
)
