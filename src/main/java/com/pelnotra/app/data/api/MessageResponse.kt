/*
 * Wraps message data, which may be null, with a numeric code and optional message text.
 */
package com.pelnotra.app.data.api

data class MessageResponse(
    val code: Int,
    val message: String?,
    val data: MessageData?
)
