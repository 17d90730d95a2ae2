package com.pelnotra.app.data.entity

/**
 * 歌单类型
 */
enum class PlaylistType {
    /**
     * Only these two values exist, so a branch over PlaylistType needs no else case.
     */
    LOCAL,    // 本地歌单
    ONLINE    // 在线歌单
}
