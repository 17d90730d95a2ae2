/*
 * Keeps four app settings in a private SharedPreferences file and mirrors each one as a read-only
 * StateFlow. Each flow is seeded once at construction from the stored value or its default. Every
 * setter writes to prefs with apply(), which queues the disk write, and then pushes the same value
 * into its flow. Flow and storage therefore agree only while all writes go through this object.
 */
package com.pelnotra.app.data.preferences

import android.content.Context
import android.content.SharedPreferences
import android.os.Environment
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

class AppPreferences(context: Context) {

    /**
     * Declared before the flows because property initializers run in declaration order, and each
     * flow's initializer reads through prefs.
     */
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)

    private val _scanFolders = MutableStateFlow(getScanFoldersInternal())
    val scanFolders: StateFlow<Set<String>> = _scanFolders.asStateFlow()

    private val _apiBaseUrl = MutableStateFlow(getApiBaseUrlInternal())
    val apiBaseUrl: StateFlow<String> = _apiBaseUrl.asStateFlow()

    private val _onlineEnabled = MutableStateFlow(getOnlineEnabledInternal())
    val onlineEnabled: StateFlow<Boolean> = _onlineEnabled.asStateFlow()

    private val _downloadDir = MutableStateFlow(getDownloadDirInternal())
    val downloadDir: StateFlow<String> = _downloadDir.asStateFlow()

    private fun getScanFoldersInternal(): Set<String> {
        // The elvis fallback covers the platform-typed result being null even though a default is
        // passed.
        return prefs.getStringSet(KEY_SCAN_FOLDERS, emptySet()) ?: emptySet()
    }

    private fun getApiBaseUrlInternal(): String {
        return prefs.getString(KEY_API_BASE_URL, DEFAULT_API_BASE_URL) ?: DEFAULT_API_BASE_URL
    }

    private fun getOnlineEnabledInternal(): Boolean {
        // A fresh install with no stored key reads as online enabled.
        return prefs.getBoolean(KEY_ONLINE_ENABLED, true)
    }

    private fun getDownloadDirInternal(): String {
        return prefs.getString(KEY_DOWNLOAD_DIR, DEFAULT_DOWNLOAD_DIR) ?: DEFAULT_DOWNLOAD_DIR
    }

    fun setDownloadDir(dir: String) {
        prefs.edit().putString(KEY_DOWNLOAD_DIR, dir).apply()
        _downloadDir.value = dir
    }

    fun setOnlineEnabled(enabled: Boolean) {
        prefs.edit().putBoolean(KEY_ONLINE_ENABLED, enabled).apply()
        _onlineEnabled.value = enabled
    }

    fun setApiBaseUrl(url: String) {
        val cleanUrl = url.trim().trimEnd('/')
        prefs.edit().putString(KEY_API_BASE_URL, cleanUrl).apply()
        _apiBaseUrl.value = cleanUrl
    }

    fun resetApiBaseUrl() {
        // The default is written explicitly rather than the key being removed; later reads return
        // the same value either way.
        prefs.edit().putString(KEY_API_BASE_URL, DEFAULT_API_BASE_URL).apply()
        _apiBaseUrl.value = DEFAULT_API_BASE_URL
    }

    fun addScanFolder(path: String) {
        // Works on a fresh copy instead of the current set. Assigning an equal set to a StateFlow
        // does not emit, so adding a path that is already present changes nothing for collectors.
        val current = _scanFolders.value.toMutableSet()
        current.add(path)
        prefs.edit().putStringSet(KEY_SCAN_FOLDERS, current).apply()
        _scanFolders.value = current
    }

    fun removeScanFolder(path: String) {
        val current = _scanFolders.value.toMutableSet()
        current.remove(path)
        prefs.edit().putStringSet(KEY_SCAN_FOLDERS, current).apply()
        _scanFolders.value = current
    }

    fun clearScanFolders() {
        // Removes the key entirely, so the next construction falls back to the empty-set default.
        prefs.edit().remove(KEY_SCAN_FOLDERS).apply()
        _scanFolders.value = emptySet()
    }

    companion object {
        private const val PREFS_NAME = "music_player_prefs"
        private const val KEY_SCAN_FOLDERS = "scan_folders"
        private const val KEY_API_BASE_URL = "api_base_url"
        private const val KEY_ONLINE_ENABLED = "online_enabled"
        private const val KEY_DOWNLOAD_DIR = "download_dir"
        const val DEFAULT_API_BASE_URL = "https://music-api.example"
        const val BACKEND_SERVER_URL = "https://backend-server.example"
        /**
         * Built at runtime from the public Music directory with "/MusicPlayer" appended, which is
         * why it cannot be const.
         */
        val DEFAULT_DOWNLOAD_DIR = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_MUSIC
        ).absolutePath + "/MusicPlayer"
    }
}
