/*
 * Drives the Compose MainActivity through SceneDriver. It runs over three songs written into the
 * app database and an HTTP stub server on a free port, whose address is stored as the API base URL
 * before the activity starts. Each test clicks and types by visible text. It then checks the
 * player controller's queue and current song, or reads the playlist repository's flows with
 * runBlocking and first, which returns the value current at that moment.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.ui.input.pointer.PointerEventType
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.pelnotra.app.MusicPlayerApp
import com.pelnotra.app.data.entity.MusicPlatform
import com.pelnotra.app.data.entity.PlaylistType
import com.pelnotra.app.data.entity.Song
import com.pelnotra.app.data.preferences.AppPreferences
import com.pelnotra.app.ui.DeviceEqualizerShadow
import com.pelnotra.app.ui.MainActivity
import com.pelnotra.app.ui.SceneDriver
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** Library, album and artist pages, Search, Playlists and Playlist detail, driven through the host's scene. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceEqualizerShadow::class], qualifiers = "w360dp-h640dp")
class LibraryAndPlaylistScreensTest {
    /**
     * Port 0 lets the OS pick a free port, and the real port is read back from server.address.
     */
    private val server = StubServer.start(0)
    private val app = RuntimeEnvironment.getApplication() as MusicPlayerApp
    /**
     * The songs are two by Alice on the albums Dawn and Dusk, and one by Bob.
     */
    private val songs = listOf(
        Song(1, "Morning Light", "Alice", "Dawn", 10, 200_000, "/music/1.mp3", 0, 0),
        Song(2, "Evening Song", "Alice", "Dusk", 20, 180_000, "/music/2.mp3", 0, 0),
        Song(3, "Night Drive", "Bob", "Roads", 30, 240_000, "/music/3.mp3", 0, 0)
    )
    private lateinit var activity: MainActivity
    private lateinit var ui: SceneDriver
    private val viewModel get() = activity.viewModel
    private val controller get() = viewModel.playerController

    @Before fun start() {
        // Both the base URL and the songs are in place before the activity is built, so it starts
        // against this server and these rows.
        AppPreferences(app).setApiBaseUrl("http://127.0.0.1:${server.address.port}")
        runBlocking { app.database.songDao().replaceAll(songs) }
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ui = SceneDriver(activity)
    }

    @After fun stop() = server.stop(0)

    private fun titlesPlaying() = controller.playlist.value.map { it.title }

    /** Clicks [label] in the topmost layer (a dialog over the screen). */
    private fun clickOnTop(label: String) {
        // Picks the last node that has label among its texts and also an OnClick action. A press
        // and release at its centre then act as a tap.
        val at = ui.nodes().last { node ->
            label in node.config.getOrNull(SemanticsProperties.Text).orEmpty().map { it.text } && SemanticsActions.OnClick in node.config
        }.boundsInWindow.center
        ui.scene.sendPointerEvent(PointerEventType.Press, at)
        ui.scene.sendPointerEvent(PointerEventType.Release, at)
        ui.advance()
    }

    @Test fun librarySongPlaysAndIsAddedToAPlaylistAlbumAndArtistPagesOpen() {
        viewModel.createPlaylist("Favourites", PlaylistType.LOCAL)
        ui.waitFor("Morning Light").click("Morning Light")
        assertEquals("Morning Light", controller.currentSong.value?.title)
        // Tapping a song queues the whole library in title order, with the tapped song current.
        assertEquals(listOf("Evening Song", "Morning Light", "Night Drive"), titlesPlaying())

        // The add-to-playlist button that gets clicked belongs to the Evening Song row, so that
        // song, not the one playing, goes into Favourites.
        ui.click("添加到歌单").click("Favourites")
        val favourites = runBlocking { viewModel.localPlaylists.first().single() }
        assertEquals(listOf("Evening Song"), runBlocking { viewModel.playlistRepository.getSongsInPlaylist(favourites.id).first() }.map { it.title })

        ui.click("专辑").click("Dawn").click("播放全部")
        // Playing all of album Dawn replaces the queue with its single song.
        assertEquals(listOf("Morning Light"), titlesPlaying())

        // Scrolls the artist page 400 px from the play-all button so that its albums show. Opening
        // Dusk then lists only that album's songs.
        ui.click("返回").click("歌手").click("Alice").scroll("播放全部", 0f, 400f)
        assertTrue(ui.has("Evening Song") && ui.has("Dusk"))
        ui.click("Dusk")
        assertTrue(ui.has("Evening Song") && !ui.has("Morning Light"))
    }

    @Test fun searchFindsSongsByPartOfTheTitleAndABlankQueryClearsThem() {
        // The partial title "ning" matches Morning Light and Evening Song but not Night Drive.
        ui.click("搜索").type("搜索歌曲、歌手、专辑", "ning").waitFor("Morning Light")
        assertTrue(ui.has("Evening Song") && !ui.has("Night Drive"))
        ui.click("Evening Song")
        assertEquals("Evening Song", controller.currentSong.value?.title)
        // Replacing the query with a single space empties the results instead of listing every
        // song.
        ui.type("ning", " ")
        assertFalse(ui.has("Morning Light") || ui.has("Evening Song"))
    }

    @Test fun playlistsAreCreatedOpenedPlayedEditedAndDeletedAfterConfirming() {
        ui.click("歌单").click("创建歌单").type("歌单名称", "Road Trip").click("创建")
        ui.click("新建歌单").type("歌单名称", "Cloud Mix")
        // The second playlist is made online by picking that option in the dialog. The dialog lies
        // over the screen, so it needs clickOnTop.
        clickOnTop("在线歌单")
        ui.click("创建")
        val (local, online) = runBlocking { viewModel.localPlaylists.first().single() to viewModel.onlinePlaylists.first().single() }
        assertEquals("Road Trip" to "Cloud Mix", local.name to online.name)
        // Songs go in through the repository, not through the UI.
        runBlocking { songs.take(2).forEach { viewModel.playlistRepository.addSongToPlaylist(local.id, it) } }

        ui.waitFor("Road Trip").click("Road Trip").waitFor("Evening Song").click("Evening Song")
        assertEquals("Evening Song", controller.currentSong.value?.title)
        // Here the queue follows the playlist's own order, with Morning Light first, not title
        // order.
        assertEquals(listOf("Morning Light", "Evening Song"), titlesPlaying())
        ui.click("移除")
        assertFalse(ui.has("Morning Light"))
        ui.click("返回")

        // Invokes the long-click action directly to open the delete confirmation.
        ui.node("Road Trip", SemanticsActions.OnLongClick).config[SemanticsActions.OnLongClick].action!!()
        ui.advance().click("删除")
        assertTrue(runBlocking { viewModel.localPlaylists.first() }.isEmpty())
        assertTrue(ui.has("暂无歌单"))
    }

    @Test fun onlineSongsAreBatchDownloadedInOneQualityAndOneSongInAPickedQuality() {
        // The import of playlist 7001 from the stub server has to come first, so that the online
        // tab lists it.
        viewModel.importPlaylistFromPlatform(MusicPlatform.NETEASE, "7001") {}
        ui.click("歌单").click("在线歌单").waitFor("海边的夏天").click("海边的夏天").waitFor("夜航")
        // Two songs are batch-downloaded in one quality picked for all of them. After that, a
        // third song is downloaded alone in the quality picked for it.
        ui.click("多选").click("晴天的风").click("Paper Boats")
        ui.click("下载").waitFor("统一音质").click("统一音质").waitFor("高品质 (320kbps)").click("高品质 (320kbps)")
        ui.click("多选").click("夜航").click("下载").waitFor("Hi-Res (24bit FLAC)").click("Hi-Res (24bit FLAC)")
        val queue = viewModel.downloadManager.downloadQueue
        // Downloads are queued asynchronously. The loop checks up to 1000 times, sleeping and
        // advancing the scene 50 ms each time, until three entries exist.
        repeat(1000) { if (queue.value.size < 3) { Thread.sleep(20); ui.advance(50) } }
        // Each id joins platform, song id and quality, for example netease_1003_flac24bit for the
        // third song in Hi-Res.
        assertEquals(setOf("netease_1001_320k", "netease_1002_320k", "netease_1003_flac24bit"), queue.value.map { it.id }.toSet())
        ui.click("移除")
        assertFalse(ui.has("晴天的风"))
    }
}
