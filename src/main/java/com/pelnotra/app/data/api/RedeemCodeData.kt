/*
 * Carries three quota counts, nested as the optional data of RedeemCodeResponse.
 */
package com.pelnotra.app.data.api

data class RedeemCodeData(
    val addedQuota: Int,
    val totalQuota: Int,
    val remaining: Int
)
