/*
 * Robolectric tests of DownloadManager against a local stub server: probing the qualities and
 * downloading a tagged MP3, a transfer cut off midway, and the local download quota. JUnit builds
 * fresh fields for each test, so every test gets its own server and manager and points ApiClient
 * at that server's port. The teardown releases the manager, clears the backend property and stops
 * the server. Each test waits on downloadQueue for the first task that ends, whether it succeeds
 * or fails.
 */
package com.pelnotra.app.data.download

import com.mpatric.mp3agic.Mp3File
import com.pelnotra.app.data.api.ApiClient
import com.pelnotra.app.data.entity.OnlineSong
import com.pelnotra.app.data.repository.AccountRepository
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class DownloadManagerTest {
    private val server = StubServer.start(0)
    private val context = RuntimeEnvironment.getApplication()
    private val manager = DownloadManager(context)
    private val song = OnlineSong("1002", "Paper Boats", "The Lanterns", "Harbor Lights", "netease")

    /**
     * This runs after the fields above are set, so the server's bound port is already known.
     */
    init {
        ApiClient.updateBaseUrl("http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stop() {
        manager.release()
        // The quota test sets this property, and clearing it keeps the setting out of later tests
        // in the same JVM.
        System.clearProperty("backend.url")
        server.stop(0)
    }

    @Test
    fun qualitiesAreProbedAndASongIsDownloadedWithTagsCoverAndLyrics() = runBlocking {
        // For this song the stub offers two qualities, listed with the higher one first.
        assertEquals(listOf("320k", "128k"), manager.checkAvailableQualities(song).map { it.first })

        manager.download(song, "320k")
        // Waiting for either ending turns a failed download into a wrong status rather than a
        // timeout, and single() also checks that the queue holds only this task.
        val task = withTimeout(20_000) {
            manager.downloadQueue.first { queue -> queue.any { it.status == DownloadStatus.COMPLETED || it.status == DownloadStatus.FAILED } }
        }.single()
        assertEquals(DownloadStatus.COMPLETED, task.status)
        val file = File(task.filePath!!)
        // The file is named title-artist.mp3 and sits in the default download folder.
        assertEquals(File(DownloadManager.DEFAULT_DOWNLOAD_DIR, "Paper Boats-The Lanterns.mp3"), file)

        val tag = Mp3File(file.path).id3v2Tag
        assertEquals(listOf("Paper Boats", "The Lanterns", "Harbor Lights"), listOf(tag.title, tag.artist, tag.album))
        // The embedded cover must equal the stub's cover.jpg byte for byte.
        assertArrayEquals(File("stubs/server/cover.jpg").readBytes(), tag.albumImage)
        assertTrue(tag.lyrics.contains("[00:04.50]We fold the paper into boats"))
    }

    @Test
    fun aDownloadCutOffMidwayFailsAndLeavesNoFile() = runBlocking {
        // This second loopback server promises 100,000 bytes, sends 20,000 and closes, so the body
        // ends early.
        val cut = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        cut.createContext("/") { exchange ->
            exchange.sendResponseHeaders(200, 100_000)
            exchange.responseBody.write(ByteArray(20_000))
            exchange.close()
        }
        cut.start()
        // Pointing ApiClient here sends this download to the cutting server.
        ApiClient.updateBaseUrl("http://127.0.0.1:${cut.address.port}")
        val cutSong = OnlineSong("1003", "Half Way", "Nobody", "", "netease")
        manager.download(cutSong, "320k")
        val task = withTimeout(20_000) {
            manager.downloadQueue.first { queue -> queue.any { it.status == DownloadStatus.COMPLETED || it.status == DownloadStatus.FAILED } }
        }.single()
        cut.stop(0)
        assertEquals(DownloadStatus.FAILED, task.status)
        // After the failure, the song must not count as downloaded.
        assertFalse(manager.isDownloaded(cutSong))
    }

    @Test
    fun fifteenDownloadsUseTheLocalQuotaAndTheNextIsRefused() = runBlocking {
        // No quota host is reachable, so QuotaManager counts each download locally.
        System.setProperty("backend.url", "http://127.0.0.1:${server.address.port}")
        AccountRepository(context).register("mei", "mei@example.org", "secret").getOrThrow()
        // Eight ids, each in two qualities, make sixteen pairs, and only the first fifteen are
        // queued.
        val songs = listOf("netease" to "1001", "netease" to "1002", "netease" to "1003", "kuwo" to "2001",
            "kuwo" to "2002", "qq" to "3001", "qq" to "3002", "qq" to "3003")
            .flatMap { (platform, id) -> listOf("128k", "320k").map { OnlineSong(id, "Song $id", "A", "B", platform) to it } }
        // downloadBatch returns how many downloads it accepted, here all fifteen.
        assertEquals(15, manager.downloadBatch(songs.take(15)))
        withTimeout(60_000) { manager.downloadQueue.first { queue -> queue.all { it.status == DownloadStatus.COMPLETED } } }
        // Fifteen downloads use up the local quota, and both the manager and its QuotaManager
        // report zero left.
        assertEquals(0, manager.getRemainingQuota())
        assertEquals(0, manager.quotaManager.getCachedOrDefaultQuotaInfo().remaining)

        val refused = CompletableDeferred<Unit>()
        // The sixteenth request must invoke its trailing lambda, and the queue stays at fifteen
        // tasks.
        manager.download(song, "128k") { refused.complete(Unit) }
        withTimeout(20_000) { refused.await() }
        assertEquals(15, manager.downloadQueue.value.size)
    }
}
