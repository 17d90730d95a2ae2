/*
 * Robolectric tests of OnlineMusicRepository against a local stub server. They cover search on one
 * platform with a limit and across all platforms, a blank query, top lists, parsed lyrics, a base
 * address with a trailing slash, and keeping search replies out of OkHttp's log. Each test gets a
 * new server, and init points ApiClient at its port; the teardown stops the server.
 */
package com.pelnotra.app.data.repository

import com.pelnotra.app.data.api.ApiClient
import com.pelnotra.app.data.entity.MusicPlatform
import com.pelnotra.app.data.entity.OnlineSong
import java.util.logging.Handler
import java.util.logging.LogRecord
import java.util.logging.Logger
import kotlinx.coroutines.runBlocking
import okhttp3.OkHttpClient
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stubs.server.StubServer

@RunWith(RobolectricTestRunner::class)
class OnlineMusicRepositoryTest {
    private val server = StubServer.start(0)
    private val repository = OnlineMusicRepository()

    init {
        ApiClient.updateBaseUrl("http://127.0.0.1:${server.address.port}")
    }

    @After
    fun stop() = server.stop(0)

    @Test
    fun searchesOnePlatformWithLimitAndAllPlatformsTogether() = runBlocking {
        // With limit = 1, exactly one song comes back.
        val netease = repository.search("林夏", MusicPlatform.NETEASE, limit = 1).getOrThrow()
        assertEquals(listOf(OnlineSong("1001", "晴天的风", "林夏", "海边小站", "netease")), netease)

        val all = repository.aggregateSearch("晴天的风").getOrThrow()
        // Aggregate search merges hits from every platform, so the result is compared as a set and
        // its order goes unchecked.
        assertEquals(setOf("netease" to "1001", "qq" to "3002"), all.map { it.platform to it.id }.toSet())
    }

    @Test
    fun blankQueryIsRefusedWithTheServersMessage() = runBlocking {
        // A whitespace-only keyword must fail rather than return an empty list.
        val result = repository.search("  ", MusicPlatform.KUWO)
        assertEquals("keyword is required", result.exceptionOrNull()?.message)
    }

    @Test
    fun topListsAndTheSongsOfOne() = runBlocking {
        val lists = repository.getTopLists(MusicPlatform.KUWO).getOrThrow()
        assertEquals(listOf("93" to "酷我飙升榜"), lists.map { it.id to it.name })

        val songs = repository.getTopListSongs(MusicPlatform.KUWO, lists[0].id).getOrThrow()
        assertEquals(listOf("山间小路", "Morning Tram", "风的回声"), songs.map { it.name })
        // Every song from a top list carries that list's platform and a non-empty album name.
        assertTrue(songs.all { it.platform == "kuwo" && it.album.isNotEmpty() })
    }

    @Test
    fun lyricsOfAnOnlineSongAreParsedInTimeOrder() = runBlocking {
        val song = repository.search("Neon", MusicPlatform.QQ).getOrThrow().single()
        val lines = repository.getLyrics(song).getOrThrow()
        // The first line sits at 0 ms, and the last two texts confirm the lines are in time order.
        assertEquals(listOf(0L, 4200L, 8900L, 13400L), lines.map { it.timeMs })
        assertEquals(listOf("we drive until the dawn", "Neon rain on the window"), lines.takeLast(2).map { it.text })
    }

    @Test
    fun aTrailingSlashOnTheApiAddressIsDropped() = runBlocking {
        // Even with the base address ending in a slash, the cover URL must have a single slash
        // before api.
        ApiClient.updateBaseUrl("http://127.0.0.1:${server.address.port}/")
        assertEquals("http://127.0.0.1:${server.address.port}/api/?source=qq&id=3002&type=pic", OnlineSong("3002", "", "", "", "qq").getCoverUrl())
        assertEquals(1, repository.search("林夏", MusicPlatform.NETEASE, limit = 1).getOrThrow().size)
    }

    @Test
    fun searchRepliesAreNotWrittenToTheLog() = runBlocking {
        val logged = mutableListOf<String>()
        val handler = object : Handler() {
            override fun publish(record: LogRecord) { logged += record.message }
            override fun flush() {}
            override fun close() {}
        }
        // Listens on the logger named after OkHttpClient's class, where OkHttp writes its log, and
        // the finally block removes the handler so other tests are not affected.
        Logger.getLogger(OkHttpClient::class.java.name).addHandler(handler)
        try {
            repository.search("林夏", MusicPlatform.NETEASE).getOrThrow()
        } finally {
            Logger.getLogger(OkHttpClient::class.java.name).removeHandler(handler)
        }
        // A song title from the reply must not appear in any logged message.
        assertFalse(logged.any { "晴天的风" in it })
    }
}
