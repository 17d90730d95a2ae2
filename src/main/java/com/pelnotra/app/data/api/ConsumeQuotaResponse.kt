/*
 * Success flag plus an optional message and data, both defaulting to null.
 */
package com.pelnotra.app.data.api

data class ConsumeQuotaResponse(
    val success: Boolean,
    val message: String? = null,
    val data: ConsumeQuotaData? = null
)
