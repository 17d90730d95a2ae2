/*
 * Uses a success flag instead of a code; message and data nullable.
 */
package com.pelnotra.app.data.api

data class CheckQuotaResponse(
    val success: Boolean,
    val message: String? = null,
    val data: CheckQuotaData? = null
)
