/*
 * Numeric code plus playlist detail data, which may be null.
 */
package com.pelnotra.app.data.api

data class PlaylistDetailResponse(
    val code: Int,
    val data: PlaylistDetailData?
)
