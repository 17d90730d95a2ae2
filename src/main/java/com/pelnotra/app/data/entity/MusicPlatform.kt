/*
 * Pairs each supported music platform with a lowercase id and a display name.
 */
package com.pelnotra.app.data.entity

/**
 * 音乐平台类型
 */
enum class MusicPlatform(val id: String, val displayName: String) {
    NETEASE("netease", "网易云"),
    KUWO("kuwo", "酷我"),
    QQ("qq", "QQ音乐")
}
