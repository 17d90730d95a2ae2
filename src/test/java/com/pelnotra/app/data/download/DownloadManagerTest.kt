package com.pelnotra.app.data.download

import android.content.Context
import com.mpatric.mp3agic.Mp3File
import com.pelnotra.app.data.api.ApiClient
import com.pelnotra.app.data.entity.OnlineSong
import java.io.File
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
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

    init {
        ApiClient.updateBaseUrl("http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stop() {
        manager.release()
        server.stop(0)
    }

    @Test
    fun qualitiesAreProbedAndASongIsDownloadedWithTagsCoverAndLyrics() = runBlocking {
        assertEquals(listOf("320k", "128k"), manager.checkAvailableQualities(song).map { it.first })

        manager.download(song, "320k")
        val task = withTimeout(20_000) {
            manager.downloadQueue.first { queue -> queue.any { it.status == DownloadStatus.COMPLETED || it.status == DownloadStatus.FAILED } }
        }.single()
        assertEquals(DownloadStatus.COMPLETED, task.status)
        val file = File(task.filePath!!)
        assertEquals(File(DownloadManager.DEFAULT_DOWNLOAD_DIR, "Paper Boats-The Lanterns.mp3"), file)

        val tag = Mp3File(file.path).id3v2Tag
        assertEquals(listOf("Paper Boats", "The Lanterns", "Harbor Lights"), listOf(tag.title, tag.artist, tag.album))
        assertArrayEquals(File("stubs/server/cover.jpg").readBytes(), tag.albumImage)
        assertTrue(tag.lyrics.contains("[00:04.50]We fold the paper into boats"))
    }

    @Test
    fun aDownloadIsRefusedWhileTheQuotaIsUsedUp() = runBlocking {
        context.getSharedPreferences("quota_prefs", Context.MODE_PRIVATE).edit()
            .putInt("remaining", 0).putLong("cache_time", System.currentTimeMillis()).commit()
        val refused = CompletableDeferred<Unit>()
        manager.download(song, "128k") { refused.complete(Unit) }
        withTimeout(20_000) { refused.await() }
        assertEquals(emptyList<DownloadTask>(), manager.downloadQueue.value)
    }
}
