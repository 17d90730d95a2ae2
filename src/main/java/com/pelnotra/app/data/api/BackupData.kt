/*
 * Bundles playlist and settings backups; timestamp defaults to creation time, milliseconds.
 */
package com.pelnotra.app.data.api

data class BackupData(
    val playlists: List<PlaylistBackup>,
    val settings: SettingsBackup,
    val timestamp: Long = System.currentTimeMillis()
)
