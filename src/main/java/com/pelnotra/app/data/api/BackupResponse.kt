/*
 * Status code and message with an optional BackupInfo, null when absent.
 */
package com.pelnotra.app.data.api

data class BackupResponse(
    val code: Int,
    val message: String,
    val data: BackupInfo? = null
)
