/*
 * Wraps the remote music API in suspend functions that switch to the IO dispatcher and report
 * every outcome as a Result instead of throwing. Most calls read a response envelope: a code of
 * 200 with non-null data is mapped into OnlineSong items or passed through, and any other reply or
 * thrown exception becomes a failure. Lyrics arrive as raw text and are parsed locally into
 * time-sorted lines. The song address is read from the final request after redirects, and no state
 * is kept between calls.
 */
package com.pelnotra.app.data.repository

import android.util.Log
import com.pelnotra.app.data.api.ApiClient
import com.pelnotra.app.data.api.SongUrlData
import com.pelnotra.app.data.api.TopListItem
import com.pelnotra.app.data.api.TuneHubApi
import com.pelnotra.app.data.entity.LyricLine
import com.pelnotra.app.data.entity.MusicPlatform
import com.pelnotra.app.data.entity.OnlineSong
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OnlineMusicRepository {
    
    /**
     * The getter reads ApiClient.tuneHubApi again on every access, so the repository never holds
     * its own copy of the API.
     */
    private val api: TuneHubApi
        get() = ApiClient.tuneHubApi
    
    /**
     * 搜索歌曲（指定平台）
     */
    suspend fun search(
        keyword: String,
        platform: MusicPlatform,
        limit: Int = 30
    ): Result<List<OnlineSong>> = withContext(Dispatchers.IO) {
        try {
            Log.d("OnlineMusicRepo", "Searching: platform=${platform.id}, keyword=$keyword, limit=$limit")
            val response = api.search(
                platform = platform.id,
                keyword = keyword,
                limit = limit
            )
            Log.d("OnlineMusicRepo", "Response: code=${response.code}, message=${response.message}, results=${response.data?.results?.size ?: 0}")
            
            // Both checks are needed: a 200 reply with null data still fails, carrying the
            // server's message.
            if (response.code == 200 && response.data != null) {
                // A result without its own platform inherits the searched one, because getLyrics
                // and getSongUrl later route by song.platform.
                val songs = response.data.results.map { result ->
                    OnlineSong(
                        id = result.id,
                        name = result.name,
                        artist = result.artist,
                        album = result.album ?: "",
                        platform = result.platform ?: platform.id
                    )
                }
                Log.d("OnlineMusicRepo", "Parsed ${songs.size} songs")
                Result.success(songs)
            } else {
                Log.e("OnlineMusicRepo", "Search failed: ${response.message}")
                Result.failure(Exception(response.message))
            }
        } catch (e: Exception) {
            Log.e("OnlineMusicRepo", "Search error: ${e.message}", e)
            Result.failure(e)
        }
    }
    
    /**
     * 聚合搜索（多平台）
     */
    suspend fun aggregateSearch(
        keyword: String
    ): Result<List<OnlineSong>> = withContext(Dispatchers.IO) {
        try {
            val response = api.aggregateSearch(
                keyword = keyword
            )
            
            if (response.code == 200 && response.data != null) {
                // No single platform was requested here, so a result lacking a platform falls back
                // to the literal "netease".
                val songs = response.data.results.map { result ->
                    OnlineSong(
                        id = result.id,
                        name = result.name,
                        artist = result.artist,
                        album = result.album ?: "",
                        platform = result.platform ?: "netease"
                    )
                }
                Result.success(songs)
            } else {
                Result.failure(Exception(response.message))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * 获取排行榜列表
     */
    suspend fun getTopLists(
        platform: MusicPlatform
    ): Result<List<TopListItem>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getTopLists(platform = platform.id)
            if (response.code == 200 && response.data != null) {
                // The list is passed through unmapped, and failures get a fixed message rather
                // than the server's.
                Result.success(response.data.list)
            } else Result.failure(Exception("获取排行榜失败"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * 获取排行榜歌曲
     */
    suspend fun getTopListSongs(
        platform: MusicPlatform,
        topListId: String
    ): Result<List<OnlineSong>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getTopListSongs(platform = platform.id, id = topListId)
            if (response.code == 200 && response.data != null) {
                // Every song in the chart takes the response's source when present, otherwise the
                // requested platform.
                val songs = response.data.list.map { item ->
                    OnlineSong(
                        id = item.id,
                        name = item.name,
                        artist = item.artist ?: "未知艺术家",
                        album = item.album ?: "",
                        platform = response.data.source ?: platform.id
                    )
                }
                Result.success(songs)
            } else Result.failure(Exception("获取排行榜歌曲失败"))
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * 获取歌词
     */
    suspend fun getLyrics(song: OnlineSong): Result<List<LyricLine>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getLyrics(
                platform = song.platform,
                id = song.id
            )
            
            // The body is read as plain text, so a reply with no matching tags simply yields an
            // empty list rather than a failure.
            val lrcText = response.string()
            val lyrics = parseLrc(lrcText)
            Result.success(lyrics)
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * 获取播放/下载地址：询问 type=url，成功时给出重定向后的最终地址
     */
    suspend fun getSongUrl(song: OnlineSong, quality: String): Result<SongUrlData> = withContext(Dispatchers.IO) {
        try {
            val response = api.getSongUrl(platform = song.platform, id = song.id, quality = quality)
            // On a 2xx reply the URL of the final request is returned; because redirects have
            // already been followed, it is the redirect target rather than the API endpoint.
            if (response.isSuccessful) {
                Result.success(SongUrlData(response.raw().request.url.toString()))
            } else {
                Result.failure(Exception("获取播放地址失败: ${response.code()}"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
    
    /**
     * 解析LRC歌词格式
     */
    private fun parseLrc(lrcText: String): List<LyricLine> {
        val lyrics = mutableListOf<LyricLine>()
        // Each [mm:ss.xx] or [mm:ss.xxx] tag at the head of a line gives one entry with the text
        // after the last tag, so a repeated lyric is listed at each of its times. Minutes need
        // exactly two digits, so tags like [100:00.00] or [1:02.03] never match.
        val regex = Regex("""\[(\d{2}):(\d{2})\.(\d{2,3})](.*)""")
        
        lrcText.lines().forEach { line ->
            val first = regex.find(line)
            if (first != null) {
                // Each further tag is matched at position 0 of the previous match's trailing text,
                // stopping at the first non-tag; for "[00:12.50][01:30.00]Hello" the chain is two
                // matches and the last one's trailing text is "Hello".
                val tags = generateSequence(first) { regex.matchAt(it.groupValues[4], 0) }.toList()
                val text = tags.last().groupValues[4]
                for (match in tags) {
                    // Only the first three groups are taken; group 4 is already held in text.
                    val (min, sec, ms) = match.destructured
                    // Two fraction digits are hundredths and three are milliseconds; [01:30.05]
                    // gives 60000 + 30000 + 50 = 90050 ms.
                    val timeMs = min.toLong() * 60 * 1000 +
                                sec.toLong() * 1000 +
                                if (ms.length == 2) ms.toLong() * 10 else ms.toLong()
                
                    // Tag-only lines produce no entries, so the returned list holds only lines
                    // with text.
                    if (text.isNotBlank()) {
                        lyrics.add(LyricLine(timeMs, text.trim()))
                    }
                }
            }
        }
        
        // Sorting is needed because a line with several tags adds later times among earlier ones;
        // the sort is stable, so lines with equal times keep their file order.
        return lyrics.sortedBy { it.timeMs }
    }
    
    /**
     * 导入歌单
     */
    suspend fun importPlaylist(
        platform: MusicPlatform,
        playlistId: String
    ): Result<Pair<String, List<OnlineSong>>> = withContext(Dispatchers.IO) {
        try {
            val response = api.getPlaylistDetail(platform.id, playlistId)
            if (response.code == 200 && response.data != null) {
                // A missing info block or name falls back to a fixed default title.
                val playlistName = response.data.info?.name ?: "导入的歌单"
                // Unlike getTopListSongs, songs always take the requested platform, whatever the
                // response reports.
                val songs = response.data.list.map { item ->
                    OnlineSong(
                        id = item.id,
                        name = item.name,
                        artist = item.artist ?: "未知艺术家",
                        album = item.album ?: "",
                        platform = platform.id
                    )
                }
                Result.success(Pair(playlistName, songs))
            } else {
                Result.failure(Exception("获取歌单失败"))
            }
        } catch (e: Exception) {
            Result.failure(e)
        }
    }
}
