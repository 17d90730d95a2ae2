/*
 * Runs MusicViewModel directly against a local stub server on a free port. The backend.url
 * property and the stored API base URL point at that server before the view model exists. The view
 * model's actions finish asynchronously and report through callbacks or state flows. await
 * therefore pumps the main looper in real time and throws once 20 s have passed.
 */
package com.pelnotra.app.ui.viewmodel

import android.os.Looper
import com.pelnotra.app.data.entity.MusicPlatform
import com.pelnotra.app.data.entity.OnlineSong
import com.pelnotra.app.data.entity.PlaylistType
import com.pelnotra.app.data.preferences.AppPreferences
import com.pelnotra.app.ui.theme.ThemeMode
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StubServer

/** Playlist import and cloud backup as the Compose program runs them, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
class PlaylistImportAndBackupTest {
    private val server = StubServer.start(0)
    private val address = "http://127.0.0.1:${server.address.port}"
    private val app = RuntimeEnvironment.getApplication()

    /**
     * Kotlin runs property initialisers and init blocks in source order, so this block runs before
     * viewModel below is made, and the view model starts with this address.
     */
    init {
        System.setProperty("backend.url", address)
        AppPreferences(app).setApiBaseUrl(address)
    }

    private val viewModel = MusicViewModel(app)
    private val playlists = viewModel.playlistRepository

    @After
    fun stop() {
        System.clearProperty("backend.url")
        server.stop(0)
    }

    private fun await(condition: () -> Boolean) {
        val deadline = System.currentTimeMillis() + 20_000
        while (!condition()) {
            check(System.currentTimeMillis() < deadline) { "timed out" }
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(10)
        }
    }

    private fun onlineSongs(playlistId: Long) = runBlocking { playlists.getOnlineSongsInPlaylist(playlistId).first() }

    @Test
    fun aPlatformPlaylistIsImportedIntoANewOnlinePlaylist() {
        var imported: String? = null
        // The callback receives a non-null string when the import ends, and the test waits on that
        // alone.
        viewModel.importPlaylistFromPlatform(MusicPlatform.NETEASE, "7001") { imported = it }
        await { imported != null }

        val playlist = runBlocking { playlists.getOnlinePlaylists().first() }.single()
        assertEquals("海边的夏天" to "从网易云导入", playlist.name to playlist.description)
        // The imported songs keep the order the server lists them in.
        assertEquals(listOf("1001", "1002", "1003"), onlineSongs(playlist.id).map { it.onlineSongId })
    }

    @Test
    fun playlistsAndSettingsAreBackedUpThenRestoredWithTheSyncStatus() {
        viewModel.register("ann", "ann@example.org", "pw")
        // Registering also logs in, and backup needs that.
        await { viewModel.isLoggedIn.value }
        val id = runBlocking { playlists.createPlaylist("Road", PlaylistType.ONLINE, "trip") }
        runBlocking { playlists.addOnlineSongToPlaylist(id, OnlineSong("3001", "Neon Rain", "Kato Blue", "Night Drive", "qq")) }
        viewModel.setThemeMode(ThemeMode.DARK)
        viewModel.setOnlineEnabled(true)

        viewModel.backupData()
        await { viewModel.syncStatus.value != null }
        // The server reports one backup with a size above zero.
        assertEquals(1, viewModel.syncStatus.value!!.backupCount)
        assertTrue(viewModel.syncStatus.value!!.totalSize > 0)

        // Deleting the playlist and flipping both settings after the backup makes every restored
        // value differ from the current state.
        runBlocking { playlists.deletePlaylist(playlists.getPlaylistById(id)!!) }
        viewModel.setThemeMode(ThemeMode.LIGHT)
        viewModel.setOnlineEnabled(false)
        viewModel.restoreData()
        // Restore counts as done once playlists reappear and accountLoading has dropped.
        await { runBlocking { playlists.allPlaylists.first() }.isNotEmpty() && !viewModel.accountLoading.value }

        val restored = runBlocking { playlists.allPlaylists.first() }.single()
        assertEquals(listOf("Road", "trip", "ONLINE"), listOf(restored.name, restored.description, restored.type.name))
        assertEquals(listOf("qq" to "3001"), onlineSongs(restored.id).map { it.platform to it.onlineSongId })
        assertEquals(ThemeMode.DARK, viewModel.themeMode.value)
        assertTrue(viewModel.onlineEnabled.value)
        // The base URL also survives the round trip and still equals the stub address.
        assertEquals(address, viewModel.apiBaseUrl.value)
    }
}
