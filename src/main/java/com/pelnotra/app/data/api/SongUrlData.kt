package com.pelnotra.app.data.api

/**
 * 歌曲的播放/下载地址（type=url 跟随重定向后的最终地址）
 */
data class SongUrlData(
    val url: String
)
