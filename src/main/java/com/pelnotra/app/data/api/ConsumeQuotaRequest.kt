/*
 * Carries the song id, song name and quality sent with a quota request.
 */
package com.pelnotra.app.data.api

data class ConsumeQuotaRequest(
    val songId: String,
    val songName: String,
    val quality: String
)
