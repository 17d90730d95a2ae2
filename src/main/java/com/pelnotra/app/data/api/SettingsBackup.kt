/*
 * Groups themeMode, apiBaseUrl and the onlineEnabled toggle as one backup record, all non-null.
 */
package com.pelnotra.app.data.api

data class SettingsBackup(
    val themeMode: String,
    val apiBaseUrl: String,
    val onlineEnabled: Boolean
)
