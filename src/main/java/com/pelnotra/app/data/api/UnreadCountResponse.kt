/*
 * Reply carrying the unread message count in data, which may be null.
 */
package com.pelnotra.app.data.api

data class UnreadCountResponse(
    val code: Int,
    val message: String?,
    val data: Int?
)
