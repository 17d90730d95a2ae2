/*
 * Keeps the signed-in account and local usage counters, backed by a private SharedPreferences file
 * and the AccountApi client. The stored token is the shared state. Login and register save it, and
 * logout and a rejected session restore remove it. Every network call reads it and sends it as a
 * Bearer header. Login state and the current user are published as StateFlows, while listen time,
 * launch count and songs played are loaded from preferences at construction and mirrored in flows
 * as they change. All network work runs on Dispatchers.IO, and exceptions become failed Results or
 * response objects with code 500.
 */
package com.pelnotra.app.data.repository

import android.content.Context
import android.content.SharedPreferences
import android.os.Build
import com.pelnotra.app.data.api.AccountApi
import com.pelnotra.app.data.api.AccountClient
import com.pelnotra.app.data.api.AnnouncementListResponse
import com.pelnotra.app.data.api.AnnouncementResponse
import com.pelnotra.app.data.api.BackupData
import com.pelnotra.app.data.api.BackupInfo
import com.pelnotra.app.data.api.BaseResponse
import com.pelnotra.app.data.api.HeartbeatData
import com.pelnotra.app.data.api.LoginRequest
import com.pelnotra.app.data.api.MessageResponse
import com.pelnotra.app.data.api.PlaylistBackup
import com.pelnotra.app.data.api.RegisterRequest
import com.pelnotra.app.data.api.SendMessageApiResponse
import com.pelnotra.app.data.api.SendMessageRequest
import com.pelnotra.app.data.api.SettingsBackup
import com.pelnotra.app.data.api.SongBackup
import com.pelnotra.app.data.api.SyncStatus
import com.pelnotra.app.data.api.UnreadCountResponse
import com.pelnotra.app.data.api.UsageStats
import com.pelnotra.app.data.api.UserInfo
import com.pelnotra.app.data.entity.Playlist
import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.withContext

/**
 * Each construction counts as one app launch, because the init block increments the stored launch
 * counter.
 */
class AccountRepository(context: Context) {

    private val prefs: SharedPreferences = context.getSharedPreferences("account_prefs", Context.MODE_PRIVATE)
    private val api: AccountApi = AccountClient.accountApi

    private val _currentUser = MutableStateFlow<UserInfo?>(null)
    val currentUser: StateFlow<UserInfo?> = _currentUser.asStateFlow()

    private val _isLoggedIn = MutableStateFlow(false)
    val isLoggedIn: StateFlow<Boolean> = _isLoggedIn.asStateFlow()

    /**
     * These initializers read prefs, so they must stay below its declaration; Kotlin runs property
     * initializers and init blocks in textual order, and moving them up would read an
     * uninitialized field.
     */
    private val _totalListenTime = MutableStateFlow(getTotalListenTimeInternal())
    val totalListenTime: StateFlow<Long> = _totalListenTime.asStateFlow()

    private val _launchCount = MutableStateFlow(getLaunchCountInternal())
    val launchCount: StateFlow<Int> = _launchCount.asStateFlow()

    private val _songsPlayed = MutableStateFlow(getSongsPlayedInternal())
    val songsPlayed: StateFlow<Int> = _songsPlayed.asStateFlow()

    /**
     * Runs after _launchCount has been loaded, so a stored count of 4 becomes 5 in both the flow
     * and preferences.
     */
    init {
        incrementLaunchCount()
    }

    /**
     * Null means logged out to every method below; each checks this before making an authenticated
     * call.
     */
    fun getToken(): String? = prefs.getString(KEY_TOKEN, null)

    /**
     * apply() persists in the background, but the in-memory preference value changes at once, so
     * getToken sees the new token immediately.
     */
    private fun saveToken(token: String) {
        prefs.edit().putString(KEY_TOKEN, token).apply()
    }

    private fun clearToken() {
        prefs.edit().remove(KEY_TOKEN).apply()
    }

    /**
     * Returns false without touching state when no token is stored. Any non-200 reply or a null body
     * clears the stored token and logs the user out; a thrown exception, such as a network error at
     * startup, keeps the token for the next start.
     */
    suspend fun restoreSession(): Boolean = withContext(Dispatchers.IO) {
        val token = getToken() ?: return@withContext false
        try {
            val response = api.getProfile("Bearer $token")
            // Both checks are required: a 200 reply whose data is null is handled like a rejection
            // and clears the token.
            if (response.code == 200 && response.data != null) {
                _currentUser.value = response.data
                _isLoggedIn.value = true
                android.util.Log.d("AccountRepo", "Session restored for user: ${response.data.username}")
                true
            } else {
                android.util.Log.w("AccountRepo", "Session restore failed: ${response.message}")
                clearToken()
                _isLoggedIn.value = false
                _currentUser.value = null
                false
            }
        } catch (e: Exception) {
            android.util.Log.e("AccountRepo", "Session restore error: ${e.message}")
            _isLoggedIn.value = false
            _currentUser.value = null
            false
        }
    }

    /**
     * On success the token is saved before the flows change, so observers reacting to isLoggedIn
     * can already read it. A non-200 reply becomes a failure carrying the server message and
     * leaves any earlier token and state untouched.
     */
    suspend fun register(username: String, email: String, password: String): Result<UserInfo> =
        withContext(Dispatchers.IO) {
            try {
                val response = api.register(RegisterRequest(username, email, password))
                if (response.code == 200 && response.data != null) {
                    saveToken(response.data.token)
                    _currentUser.value = response.data.user
                    _isLoggedIn.value = true
                    Result.success(response.data.user)
                } else {
                    Result.failure(Exception(response.message))
                }
            } catch (e: Exception) {
                android.util.Log.e("AccountRepo", "Register failed: ${e.message}", e)
                Result.failure(e)
            }
        }

    /**
     * Follows the same path as register, including saving the token before publishing the user.
     */
    suspend fun login(username: String, password: String): Result<UserInfo> =
        withContext(Dispatchers.IO) {
            try {
                val response = api.login(LoginRequest(username, password))
                if (response.code == 200 && response.data != null) {
                    saveToken(response.data.token)
                    _currentUser.value = response.data.user
                    _isLoggedIn.value = true
                    Result.success(response.data.user)
                } else {
                    Result.failure(Exception(response.message))
                }
            } catch (e: Exception) {
                android.util.Log.e("AccountRepo", "Login failed: ${e.message}", e)
                Result.failure(e)
            }
        }

    /**
     * The server call is best effort: its reply is ignored and any exception is swallowed, so
     * local sign-out still happens. With no stored token, the early return exits the whole
     * withContext with a failure and skips the clearing below.
     */
    suspend fun logout(): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val token = getToken() ?: return@withContext Result.failure(Exception("未登录"))
            api.logout("Bearer $token")
        } catch (e: Exception) {
            // ignore
        }
        // Reached whenever a token existed, whatever the server did, so the device always ends up
        // signed out locally.
        clearToken()
        _currentUser.value = null
        _isLoggedIn.value = false
        Result.success(Unit)
    }

    /**
     * Refreshes _currentUser on success but, unlike restoreSession, never changes _isLoggedIn or
     * clears the token when the server rejects the request.
     */
    suspend fun getProfile(): Result<UserInfo> = withContext(Dispatchers.IO) {
        try {
            val token = getToken() ?: return@withContext Result.failure(Exception("未登录"))
            val response = api.getProfile("Bearer $token")
            if (response.code == 200 && response.data != null) {
                _currentUser.value = response.data
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message))
            }
        } catch (e: Exception) {
            android.util.Log.e("AccountRepo", "Get profile failed: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Builds the upload from local playlists plus their online songs, looked up by playlist id.
     * The id itself is not sent. For example, a playlist with id 7 and no entry in onlineSongs is
     * backed up with an empty song list.
     */
    suspend fun backupData(
        playlists: List<Playlist>,
        onlineSongs: Map<Long, List<SongBackup>>,
        themeMode: String,
        apiBaseUrl: String,
        onlineEnabled: Boolean
    ): Result<BackupInfo> = withContext(Dispatchers.IO) {
        try {
            val token = getToken() ?: return@withContext Result.failure(Exception("未登录"))
            val backupPlaylists = playlists.map { playlist ->
                PlaylistBackup(
                    name = playlist.name,
                    type = playlist.type.name,
                    description = playlist.description,
                    songs = onlineSongs[playlist.id] ?: emptyList()
                )
            }
            // Settings travel in the same request as the playlists, so a single call replaces both
            // on the server side.
            val data = BackupData(
                playlists = backupPlaylists,
                settings = SettingsBackup(
                    themeMode = themeMode,
                    apiBaseUrl = apiBaseUrl,
                    onlineEnabled = onlineEnabled
                )
            )
            val response = api.backupData("Bearer $token", data)
            if (response.code == 200 && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message))
            }
        } catch (e: Exception) {
            android.util.Log.e("AccountRepo", "Backup failed: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Only fetches the backup; applying playlists or settings is left to the caller, and no local
     * state changes here.
     */
    suspend fun restoreData(): Result<BackupData> = withContext(Dispatchers.IO) {
        try {
            val token = getToken() ?: return@withContext Result.failure(Exception("未登录"))
            val response = api.restoreData("Bearer $token")
            if (response.code == 200 && response.data != null) {
                Result.success(response.data)
            } else {
                Result.failure(Exception(response.message))
            }
        } catch (e: Exception) {
            android.util.Log.e("AccountRepo", "Restore failed: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Read-only query with the same token and error handling as restoreData.
     */
    suspend fun getSyncStatus(): Result<SyncStatus> =
        withContext(Dispatchers.IO) {
            try {
                val token = getToken() ?: return@withContext Result.failure(Exception("未登录"))
                val response = api.getSyncStatus("Bearer $token")
                if (response.code == 200 && response.data != null) {
                    Result.success(response.data)
                } else {
                    Result.failure(Exception(response.message))
                }
            } catch (e: Exception) {
                android.util.Log.e("AccountRepo", "Get sync status failed: ${e.message}", e)
                Result.failure(e)
            }
        }

    /**
     * A missing token counts as success, so callers can invoke this without checking login first.
     * Three counters come from their flows, and the search count is read from preferences because
     * it has no flow.
     */
    suspend fun reportStats(appVersion: String): Result<Unit> = withContext(Dispatchers.IO) {
        try {
            val token = getToken() ?: return@withContext Result.success(Unit)
            val stats = UsageStats(
                appVersion = appVersion,
                deviceModel = "${Build.MANUFACTURER} ${Build.MODEL}",
                androidVersion = "Android ${Build.VERSION.RELEASE}",
                totalListenTime = _totalListenTime.value,
                launchCount = _launchCount.value,
                songsPlayed = _songsPlayed.value,
                searchCount = getSearchCount()
            )
            val response = api.reportStats("Bearer $token", stats)
            // Only the code is checked here; a missing data field does not turn a 200 reply into a
            // failure.
            if (response.code == 200) {
                Result.success(Unit)
            } else {
                Result.failure(Exception(response.message))
            }
        } catch (e: Exception) {
            android.util.Log.e("AccountRepo", "Report stats failed: ${e.message}", e)
            Result.failure(e)
        }
    }

    /**
     * Returns success in every case: when logged out, when the call throws, and whatever the
     * server replies, since the reply is discarded.
     */
    suspend fun sendHeartbeat(isPlaying: Boolean, currentSong: String?, platform: String?): Result<Unit> =
        withContext(Dispatchers.IO) {
            try {
                val token = getToken() ?: return@withContext Result.success(Unit)
                // The client IP is gathered on every heartbeat by scanning local interfaces.
                val heartbeat = HeartbeatData(
                    isPlaying = isPlaying,
                    currentSong = currentSong,
                    platform = platform,
                    clientIp = getLocalIpAddress()
                )
                api.heartbeat("Bearer $token", heartbeat)
                Result.success(Unit)
            } catch (e: Exception) {
                Result.success(Unit)
            }
        }

    /**
     * Updates the flow and persists the new total in one step. For example, adding 60000 ms to a
     * stored 120000 gives 180000 in both places.
     */
    fun addListenTime(milliseconds: Long) {
        val newTime = _totalListenTime.value + milliseconds
        _totalListenTime.value = newTime
        prefs.edit().putLong(KEY_TOTAL_LISTEN_TIME, newTime).apply()
    }

    /**
     * The flow value is the source for the next count, so preferences are only written, never
     * reread, after construction.
     */
    fun incrementSongsPlayed() {
        val newCount = _songsPlayed.value + 1
        _songsPlayed.value = newCount
        prefs.edit().putInt(KEY_SONGS_PLAYED, newCount).apply()
    }

    /**
     * No flow backs this counter, so it reads and writes preferences directly, and reportStats
     * picks up the latest value from there.
     */
    fun incrementSearchCount() {
        val current = getSearchCount()
        prefs.edit().putInt(KEY_SEARCH_COUNT, current + 1).apply()
    }

    /**
     * Private because only the init block calls it, once for each repository instance.
     */
    private fun incrementLaunchCount() {
        val newCount = _launchCount.value + 1
        _launchCount.value = newCount
        prefs.edit().putInt(KEY_LAUNCH_COUNT, newCount).apply()
    }

    private fun getTotalListenTimeInternal(): Long = prefs.getLong(KEY_TOTAL_LISTEN_TIME, 0)
    private fun getLaunchCountInternal(): Int = prefs.getInt(KEY_LAUNCH_COUNT, 0)
    private fun getSongsPlayedInternal(): Int = prefs.getInt(KEY_SONGS_PLAYED, 0)
    private fun getSearchCount(): Int = prefs.getInt(KEY_SEARCH_COUNT, 0)

    // First non-loopback IPv4 address of any network interface, or null
    private fun getLocalIpAddress(): String? {
        return try {
            val interfaces = NetworkInterface.getNetworkInterfaces()
            // Interfaces are flattened in enumeration order, and the first IPv4 address that is
            // not loopback wins. A null enumeration short-circuits to null through the safe calls.
            interfaces?.let { Collections.list(it) }?.flatMap { Collections.list(it.inetAddresses) }
                ?.firstOrNull { !it.isLoopbackAddress && it is Inet4Address }
                ?.hostAddress
        } catch (e: Exception) {
            null
        }
    }

    /**
     * No token is sent, so announcements load even when logged out. An exception becomes a
     * synthetic reply with code 500 and the exception message, so callers check the code instead
     * of catching.
     */
    suspend fun getLatestAnnouncement(): AnnouncementResponse = withContext(Dispatchers.IO) {
        try {
            api.getLatestAnnouncement()
        } catch (e: Exception) {
            android.util.Log.e("AccountRepository", "Failed to fetch latest announcement: ${e.message}")
            AnnouncementResponse(code = 500, message = e.message, data = null)
        }
    }

    /**
     * Same pattern as the latest announcement, returning a list reply with null data on error.
     */
    suspend fun getAllAnnouncements(): AnnouncementListResponse = withContext(Dispatchers.IO) {
        try {
            api.getAllAnnouncements()
        } catch (e: Exception) {
            android.util.Log.e("AccountRepository", "Failed to fetch all announcements: ${e.message}")
            AnnouncementListResponse(code = 500, message = e.message, data = null)
        }
    }

    /**
     * Without a token, a synthetic 401 reply is returned and no request is made. Server replies
     * come back unchanged, including non-200 codes.
     */
    suspend fun getMessages(): MessageResponse = withContext(Dispatchers.IO) {
        val token = getToken()
        android.util.Log.d("AccountRepository", "getMessages: token=${if (token != null) "exists" else "null"}")
        if (token == null) {
            return@withContext MessageResponse(code = 401, message = "未登录", data = null)
        }
        try {
            val result = api.getMessages("Bearer $token")
            android.util.Log.d("AccountRepository", "getMessages response: code=${result.code}")
            result
        } catch (e: Exception) {
            android.util.Log.e("AccountRepository", "Failed to fetch messages: ${e.message}", e)
            MessageResponse(code = 500, message = e.message, data = null)
        }
    }

    /**
     * Same 401 and 500 convention as getMessages, so the UI can tell a logged-out state from a
     * network failure by the code.
     */
    suspend fun sendMessage(content: String): SendMessageApiResponse = withContext(Dispatchers.IO) {
        val token = getToken() ?: run {
            return@withContext SendMessageApiResponse(code = 401, message = "未登录", data = null)
        }
        try {
            api.sendMessage("Bearer $token", SendMessageRequest(content))
        } catch (e: Exception) {
            android.util.Log.e("AccountRepository", "Failed to send message: ${e.message}")
            SendMessageApiResponse(code = 500, message = e.message, data = null)
        }
    }

    /**
     * Returns the server reply as-is; nothing local tracks read state, so callers should refresh
     * getUnreadCount afterwards.
     */
    suspend fun markMessageAsRead(messageId: Long): BaseResponse = withContext(Dispatchers.IO) {
        val token = getToken() ?: run {
            return@withContext BaseResponse(code = 401, message = "未登录")
        }
        try {
            api.markMessageAsRead("Bearer $token", messageId)
        } catch (e: Exception) {
            android.util.Log.e("AccountRepository", "Failed to mark message as read: ${e.message}")
            // Falls back to a fixed text when the exception carries no message.
            BaseResponse(code = 500, message = e.message ?: "未知错误")
        }
    }

    /**
     * Same 401 and 500 convention as the other message calls.
     */
    suspend fun getUnreadCount(): UnreadCountResponse = withContext(Dispatchers.IO) {
        val token = getToken() ?: run {
            return@withContext UnreadCountResponse(code = 401, message = "未登录", data = null)
        }
        try {
            api.getUnreadCount("Bearer $token")
        } catch (e: Exception) {
            android.util.Log.e("AccountRepository", "Failed to fetch unread count: ${e.message}")
            UnreadCountResponse(code = 500, message = e.message, data = null)
        }
    }

    /**
     * These keys name entries in account_prefs; renaming one leaves existing values under the old
     * key, so that counter or token reads as its default.
     */
    companion object {
        private const val KEY_TOKEN = "auth_token"
        private const val KEY_TOTAL_LISTEN_TIME = "total_listen_time"
        private const val KEY_LAUNCH_COUNT = "launch_count"
        private const val KEY_SONGS_PLAYED = "songs_played"
        private const val KEY_SEARCH_COUNT = "search_count"
    }
}
