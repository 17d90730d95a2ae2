/*
 * Says whether requestedCount can be downloaded, with remaining count and message.
 */
package com.pelnotra.app.data.api

data class CheckQuotaData(
    val canDownload: Boolean,
    val requestedCount: Int,
    val remaining: Int,
    val message: String
)
