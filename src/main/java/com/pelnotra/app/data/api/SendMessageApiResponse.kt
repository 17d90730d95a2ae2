/*
 * Wraps a send-message reply with a numeric code, optional message text and optional Message
 * payload.
 */
package com.pelnotra.app.data.api

data class SendMessageApiResponse(
    val code: Int,
    val message: String?,
    val data: Message?
)
