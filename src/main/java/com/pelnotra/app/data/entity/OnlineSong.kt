/*
 * Describes a song from an online platform and builds request URLs for its playback and cover from
 * ApiClient's base URL, its platform and its id.
 */
package com.pelnotra.app.data.entity

import com.pelnotra.app.data.api.ApiClient

/**
 * 在线歌曲实体类
 */
data class OnlineSong(
    val id: String,
    val name: String,
    val artist: String,
    val album: String = "",
    val platform: String,  // kuwo, netease, qq
    val picUrl: String = "",
    val lrcUrl: String = ""
) {
    /**
     * 获取播放URL
     */
    fun getPlayUrl(quality: String = "320k"): String {
        // The quality is sent as the br parameter and defaults to 320k.
        return "${ApiClient.getBaseUrl()}/api/?source=$platform&id=$id&type=url&br=$quality"
    }
    
    /**
     * 获取封面URL
     */
    fun getCoverUrl(): String {
        return "${ApiClient.getBaseUrl()}/api/?source=$platform&id=$id&type=pic"
    }
    
    /**
     * 获取歌词URL
     */
    fun getLyricUrl(): String {
        // Unlike the other two URLs, this one uses a fixed host rather than ApiClient's base URL.
        return "https://songs.example/api/?source=$platform&id=$id&type=lrc"
    }
    
    /**
     * 获取平台名称
     */
    fun getPlatformName(): String {
        // Unknown platform codes are returned unchanged as the display name.
        return when (platform) {
            "kuwo" -> "酷我"
            "netease" -> "网易云"
            "qq" -> "QQ音乐"
            else -> platform
        }
    }
}
