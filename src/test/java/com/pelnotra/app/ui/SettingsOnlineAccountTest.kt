/*
 * Drives the settings, account, online and download screens of MainActivity under Robolectric
 * against a StubServer on a free local port. The server's address goes into the backend.url system
 * property before each activity is built; after each test the property is cleared and the server
 * stopped. Network work ends on other threads, so the tests poll with SceneDriver.waitFor or the
 * until helper while stepping the scene. The last test also fills a FakeMediaStore provider to
 * check that a folder scan keeps only songs under the chosen path.
 */
package com.pelnotra.app.ui

import android.content.ContentValues
import android.provider.MediaStore.Audio.Media
import com.pelnotra.app.MusicPlayerApp
import com.pelnotra.app.data.download.DownloadStatus
import com.pelnotra.app.data.entity.PlaylistType
import com.pelnotra.app.data.repository.MusicRepositoryTest
import com.pelnotra.app.data.repository.PlaylistRepository
import com.pelnotra.app.ui.theme.ThemeMode
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.concurrent.CountDownLatch
import java.util.concurrent.Executors
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import stubs.server.StubServer

/** Settings, Account, Online and Downloads from the host activity, against the server stand-in. */
@RunWith(RobolectricTestRunner::class)
@Config(shadows = [DeviceEqualizerShadow::class], qualifiers = "w360dp-h900dp")
class SettingsOnlineAccountTest {
    @get:Rule val folder = TemporaryFolder()
    /**
     * Port 0 binds any free port, and url is built from the port actually bound.
     */
    private val server = StubServer.start(0)
    private val url = "http://127.0.0.1:${server.address.port}"
    private lateinit var activity: MainActivity
    private lateinit var ui: SceneDriver
    private val viewModel get() = activity.viewModel

    @Before fun start() {
        // Set before the activity is built, so anything reading the property on startup sees this
        // server.
        System.setProperty("backend.url", url)
        activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ui = SceneDriver(activity)
    }

    @After fun stop() {
        System.clearProperty("backend.url")
        server.stop(0)
    }

    /** Advances until [done], for work that ends on another thread. */
    private fun until(done: () -> Boolean) {
        // Polls every 20 ms of real time while stepping the scene 50 ms, for up to 20 s; the final
        // assert fails the test on timeout.
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(20); ui.advance(50) }
        assertTrue(done())
    }

    /**
     * Opens the setting by its title, types into the field that carries the same label, then
     * saves.
     */
    private fun setting(title: String, value: String) = ui.click("设置").click(title).type(title, value).click("保存")

    private fun onlineSongs(playlistId: Long) = runBlocking {
        // Reads the links straight from the app's database through a new repository, bypassing the
        // view model.
        PlaylistRepository((activity.application as MusicPlayerApp).database.playlistDao()).getOnlineSongsInPlaylist(playlistId).first()
    }

    @Test fun registerLoginGoOnlineBackUpRestoreAndLogOut() {
        ui.click("设置").click("启用在线功能")
        // While logged out, the online switch opens no consent dialog.
        assertFalse("logged out, the switch does nothing", ui.has("同意并启用"))
        ui.click("在线")
        assertTrue(ui.has("请先登录以使用在线功能"))

        ui.click("设置").click("账号").click("没有账号？去注册")
            .type("用户名", "mei").type("邮箱", "mei@example.org").type("密码", "secret").click("注册")
        // The logout button appears right after registering, so registration also logs the user
        // in.
        ui.waitFor("退出登录").click("退出登录").waitFor("登录")
        // A wrong password shows an error dialog, which 确定 closes.
        ui.type("用户名", "mei").type("密码", "wrong").click("登录").waitFor("用户名或密码错误").click("确定")
        assertFalse(ui.has("用户名或密码错误"))
        ui.type("密码", "secret").click("登录").waitFor("退出登录")
        // A new account shows its name and that no backup exists yet.
        assertTrue(ui.has("mei") && ui.has("尚未备份"))

        viewModel.createPlaylist("收藏", PlaylistType.ONLINE)
        ui.click("返回").click("启用在线功能").click("同意并启用")
        assertTrue(viewModel.onlineEnabled.value && ui.has("可搜索和播放在线音乐"))
        ui.click("在线")
        assertTrue(ui.has("在线音乐") && ui.has("排行榜"))

        // Backs up while one online playlist, "收藏", exists.
        ui.click("设置").click("账号").click("备份到云端").waitFor("已备份 1 次")
        // Created after the backup, so the backup does not include it.
        viewModel.createPlaylist("新歌单", PlaylistType.LOCAL)
        ui.click("从云端恢复")
        // The expected names hold "收藏" twice, so restoring adds the backed-up playlist beside the
        // current ones rather than replacing them.
        until { !viewModel.accountLoading.value && runBlocking { viewModel.allPlaylists.first() }.map { it.name }.sorted() == listOf("收藏", "收藏", "新歌单") }

        ui.click("退出登录").waitFor("没有账号？去注册").click("返回")
        // After logout the settings screen asks for a login again before online features can be
        // enabled.
        assertTrue(ui.has("请先登录以启用在线功能"))
        ui.click("在线")
        assertTrue(ui.has("请先登录以使用在线功能"))
    }

    @Test fun searchOpenATopListPlayAddDownloadThenCancelAQueuedDownloadAndClearFinished() {
        setting("API 地址", url)
        // Downloads land in the temporary folder, which is removed after the test.
        setting("下载目录", folder.root.path)
        // Registers through the view model directly, skipping the account screens.
        viewModel.register("li", "li@example.org", "pw")
        until { viewModel.isLoggedIn.value }
        viewModel.setOnlineEnabled(true)
        viewModel.createPlaylist("收藏", PlaylistType.ONLINE)

        ui.click("在线").waitFor("飙升榜").click("搜索")
        // Searching with an empty box stays on the top lists and sets no error.
        assertTrue("a blank search does nothing", ui.has("排行榜") && viewModel.onlineError.value == null)
        ui.click("飙升榜").waitFor("夜航").click("夜航")
        assertEquals("夜航", viewModel.playerController.currentOnlineSong.value?.name)
        // The add-to-playlist dialog lists the one online playlist created above.
        ui.click("添加 夜航 到歌单").click("收藏")
        val playlist = runBlocking { viewModel.onlinePlaylists.first().single() }
        assertEquals(listOf("夜航"), onlineSongs(playlist.id).map { it.name })
        // The quality choices take a network round trip to appear.
        ui.click("下载 夜航").waitFor("标准 (128kbps)")
        assertTrue(ui.has("Hi-Res (24bit FLAC)"))
        ui.click("标准 (128kbps)")
        // Download entries are labelled "name-artist".
        ui.click("设置").click("下载管理").waitFor("夜航-林夏")
        until { viewModel.downloadQueue.value.single().status == DownloadStatus.COMPLETED }

        // A search on one platform finds one song; the all-platforms search finds two.
        ui.click("在线").type("搜索歌曲、歌手", "晴天").click("搜索").waitFor("搜索结果 (1)")
        ui.click("聚合搜索（全部平台）").click("搜索").waitFor("搜索结果 (2)")
        assertTrue(ui.has("晴天的风 (Live)"))

        // A music API that answers only after the test lets it: one download runs, the next waits.
        val gate = CountDownLatch(1)
        // A cached pool gives each request its own thread, so a GET held at the gate does not
        // block others. GETs answer 404 once released; other methods get 200 at once. A length of
        // -1 sends no body.
        val slow = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0).apply {
            executor = Executors.newCachedThreadPool()
            createContext("/") { exchange ->
                if (exchange.requestMethod == "GET") gate.await()
                exchange.sendResponseHeaders(if (exchange.requestMethod == "GET") 404 else 200, -1)
                exchange.close()
            }
            start()
        }
        // Points the music API at the gated server, so new downloads stall on their GET.
        setting("API 地址", "http://127.0.0.1:${slow.address.port}")
        ui.click("在线")
        ui.click("下载 晴天的风").waitFor("标准 (128kbps)").click("标准 (128kbps)")
        ui.click("下载 晴天的风 (Live)").waitFor("标准 (128kbps)").click("标准 (128kbps)")
        // The header counts both entries, the running one and the waiting one.
        ui.click("设置").click("下载管理").waitFor("Downloading (2)")
        // Cancelling the waiting entry removes it from the list at once.
        ui.click("取消 晴天的风 (Live)")
        assertTrue(ui.has("Downloading (1)") && !ui.has("晴天的风 (Live) - 林夏"))
        // Opens the gate; the held GET then gets a 404, so the running download ends as failed.
        gate.countDown()
        // Clearing finished entries drops failed ones as well, since the queue ends up empty; the
        // earlier "夜航-林夏" entry stays on screen.
        ui.waitFor("Failed (1)").click("清除已完成")
        assertTrue(viewModel.downloadQueue.value.isEmpty() && ui.has("夜航-林夏"))
        slow.stop(0)
    }

    @Test fun scanAllMusicOrTheChosenFoldersAndChangeTheTheme() {
        // Registers FakeMediaStore under the "media" authority, so the inserts below and the app's
        // scan both reach it.
        Robolectric.setupContentProvider(MusicRepositoryTest.FakeMediaStore::class.java, "media")
        // One song in /music/a and one in /music/b; each title is the file name without ".mp3".
        listOf("/music/a/One.mp3", "/music/b/Two.mp3").forEach { path ->
            activity.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
                put(Media.DATA, path); put(Media.TITLE, path.substringAfterLast('/').removeSuffix(".mp3")); put(Media.ARTIST, "Alice")
                put(Media.ALBUM, "First"); put(Media.ALBUM_ID, 1L); put(Media.DURATION, 1000L); put(Media.DATE_ADDED, 0); put(Media.SIZE, 1)
            })
        }
        // Adds /music/a as the only custom folder.
        ui.click("设置").click("扫描文件夹").type("文件夹路径", "/music/a").click("添加").click("完成")
        assertTrue(ui.has("1 个自定义文件夹"))
        ui.click("扫描音乐").waitFor("正在扫描...")
        ui.advance(2000)
        // The scan label appears first; the loop then waits until scanning ends.
        until { !viewModel.isScanning.value }
        ui.click("音乐库").waitFor("One")
        // Only the song under /music/a was picked up.
        assertFalse(ui.has("Two"))

        ui.click("设置").click("扫描文件夹").click("移除 /music/a").click("完成")
        // With no custom folder left, the setting falls back to scanning all music.
        assertTrue(ui.has("扫描全部音乐"))
        ui.click("扫描音乐")
        // A full scan finds both songs.
        until { viewModel.songs.value.size == 2 }
        ui.click("音乐库")
        assertTrue(ui.has("One") && ui.has("Two"))
        ui.click("设置")

        ui.click("主题").click("深色模式")
        // Choosing the dark option sets the view model's theme mode to DARK.
        assertEquals(ThemeMode.DARK, viewModel.themeMode.value)
        assertTrue(ui.has("深色模式"))
    }
}
