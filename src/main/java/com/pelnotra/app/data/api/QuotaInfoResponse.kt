package com.pelnotra.app.data.api

/**
 * 配额信息响应
 */
data class QuotaInfoResponse(
    val success: Boolean,
    val message: String? = null,
    val data: QuotaInfo? = null
)
