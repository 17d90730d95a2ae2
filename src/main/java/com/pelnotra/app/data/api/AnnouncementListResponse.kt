/*
 * Reply to the announcement list request; code 200 means success.
 */
package com.pelnotra.app.data.api

data class AnnouncementListResponse(
    val code: Int,
    val message: String?,
    val data: List<Announcement>?
)
