package com.pelnotra.app.data.api

// ============ Redeem Code（兑换码） ============
/**
 * 兑换码响应
 */
data class RedeemCodeResponse(
    val success: Boolean,
    val message: String? = null,
    val data: RedeemCodeData? = null
)
