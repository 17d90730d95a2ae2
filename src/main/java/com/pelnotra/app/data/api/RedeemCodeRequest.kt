/*
 * JSON body carrying the code sent to the quota redeem endpoint.
 */
package com.pelnotra.app.data.api

data class RedeemCodeRequest(
    val code: String
)
