/*
 * Message record whose read and admin flags are stored as Int, with helpers that turn them into
 * Booleans.
 */
package com.pelnotra.app.data.api

data class Message(
    val id: Long,
    val fromUserId: String?,
    val fromUsername: String?,
    val toUserId: String?,
    val toUsername: String?,
    val content: String,
    val createdAt: Long,
    val isRead: Int = 0,
    val isFromAdmin: Int = 0
) {
    /**
     * Only exactly 1 counts as true, so 0, 2 or any other value gives false.
     */
    fun isReadBool(): Boolean = isRead == 1
    fun isFromAdminBool(): Boolean = isFromAdmin == 1
}
