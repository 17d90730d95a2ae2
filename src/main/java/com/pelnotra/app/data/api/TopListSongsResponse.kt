/*
 * Reply to a top-list songs request, where data and its source may be null.
 */
package com.pelnotra.app.data.api

/**
 * 排行榜歌曲响应；source 是歌曲所在的平台
 */
data class TopListSongsResponse(
    val code: Int,
    val data: TopListSongsData?
)

data class TopListSongsData(
    val list: List<PlaylistSongItem>,
    val source: String?
)
