/*
 * Sync status reply whose data defaults to null when no value is passed to the constructor.
 */
package com.pelnotra.app.data.api

data class SyncStatusResponse(
    val code: Int,
    val message: String,
    val data: SyncStatus? = null
)
