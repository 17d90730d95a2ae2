/*
 * Backup summary with a count, a total size and a lastBackup Long that may be null.
 */
package com.pelnotra.app.data.api

data class SyncStatus(
    val lastBackup: Long?,
    val backupCount: Int,
    val totalSize: Long
)
