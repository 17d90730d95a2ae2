/*
 * Carries only a status code and message, for replies without payload.
 */
package com.pelnotra.app.data.api

data class BaseResponse(
    val code: Int,
    val message: String
)
