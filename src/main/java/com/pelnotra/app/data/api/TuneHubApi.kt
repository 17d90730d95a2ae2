/*
 * Declares the music service's queries: each path string fixes the type parameter, and Retrofit
 * appends the @Query values after it with "&". For example, search("p", "k", 10) requests
 * api/?type=search&source=p&keyword=k&limit=10.
 */
package com.pelnotra.app.data.api

import okhttp3.ResponseBody
import retrofit2.Response
import retrofit2.http.GET
import retrofit2.http.HEAD
import retrofit2.http.Query

/**
 * 音乐 API：GET {base}/api/?type=...&source=平台&id=...，与 DownloadManager 手工拼出的地址同形
 */
interface TuneHubApi {

    @GET("api/?type=search")
    suspend fun search(
        @Query("source") platform: String,
        @Query("keyword") keyword: String,
        @Query("limit") limit: Int
    ): SearchResponse

    /**
     * Takes no platform, unlike search, but returns the same reply type.
     */
    @GET("api/?type=aggregateSearch")
    suspend fun aggregateSearch(@Query("keyword") keyword: String): SearchResponse

    @GET("api/?type=toplists")
    suspend fun getTopLists(@Query("source") platform: String): TopListsResponse

    @GET("api/?type=toplist")
    suspend fun getTopListSongs(@Query("source") platform: String, @Query("id") id: String): TopListSongsResponse

    /** LRC text as is. */
    @GET("api/?type=lrc")
    suspend fun getLyrics(@Query("source") platform: String, @Query("id") id: String): ResponseBody

    @GET("api/?type=playlist")
    suspend fun getPlaylistDetail(@Query("source") platform: String, @Query("id") id: String): PlaylistDetailResponse

    /** type=url redirects to the audio; HEAD follows it without fetching the file. */
    @HEAD("api/?type=url")
    suspend fun getSongUrl(
        @Query("source") platform: String,
        @Query("id") id: String,
        @Query("br") quality: String
    ): Response<Void>
}
