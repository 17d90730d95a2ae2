package com.pelnotra.app.data.repository

import com.pelnotra.app.data.api.ApiClient
import com.pelnotra.app.data.entity.MusicPlatform
import com.pelnotra.app.data.entity.OnlineSong
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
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
        val netease = repository.search("林夏", MusicPlatform.NETEASE, limit = 1).getOrThrow()
        assertEquals(listOf(OnlineSong("1001", "晴天的风", "林夏", "海边小站", "netease")), netease)

        val all = repository.aggregateSearch("晴天的风").getOrThrow()
        assertEquals(setOf("netease" to "1001", "qq" to "3002"), all.map { it.platform to it.id }.toSet())
    }

    @Test
    fun blankQueryIsRefusedWithTheServersMessage() = runBlocking {
        val result = repository.search("  ", MusicPlatform.KUWO)
        assertEquals("keyword is required", result.exceptionOrNull()?.message)
    }

    @Test
    fun topListsAndTheSongsOfOne() = runBlocking {
        val lists = repository.getTopLists(MusicPlatform.KUWO).getOrThrow()
        assertEquals(listOf("93" to "酷我飙升榜"), lists.map { it.id to it.name })

        val songs = repository.getTopListSongs(MusicPlatform.KUWO, lists[0].id).getOrThrow()
        assertEquals(listOf("山间小路", "Morning Tram", "风的回声"), songs.map { it.name })
        assertTrue(songs.all { it.platform == "kuwo" && it.album.isNotEmpty() })
    }

    @Test
    fun lyricsOfAnOnlineSongAreParsedInTimeOrder() = runBlocking {
        val song = repository.search("Neon", MusicPlatform.QQ).getOrThrow().single()
        val lines = repository.getLyrics(song).getOrThrow()
        assertEquals(listOf(0L, 4200L, 8900L), lines.map { it.timeMs })
        assertEquals("we drive until the dawn", lines.last().text)
    }
}
