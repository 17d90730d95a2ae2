/*
 * Inbox and outbox lists, each nullable, plus an unread count defaulting to 0.
 */
package com.pelnotra.app.data.api

data class MessageData(
    val inbox: List<Message>?,
    val outbox: List<Message>?,
    val unreadCount: Int = 0
)
