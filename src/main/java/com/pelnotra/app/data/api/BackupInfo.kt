/*
 * Describes one stored backup by id, timestamp and size; BackupResponse carries it.
 */
package com.pelnotra.app.data.api

data class BackupInfo(
    val backupId: String,
    val timestamp: Long,
    val size: Long
)
