/*
 * Reply with one announcement; data may be null even when code is 200.
 */
package com.pelnotra.app.data.api

data class AnnouncementResponse(
    val code: Int,
    val message: String?,
    val data: Announcement?
)
