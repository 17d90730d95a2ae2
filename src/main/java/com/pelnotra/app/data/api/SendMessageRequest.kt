/*
 * JSON body holding the text of a message sent to the backend.
 */
package com.pelnotra.app.data.api

data class SendMessageRequest(
    val content: String
)
