/*
 * Pairs a status code and message with BackupData that defaults to null.
 */
package com.pelnotra.app.data.api

data class RestoreResponse(
    val code: Int,
    val message: String,
    val data: BackupData? = null
)
