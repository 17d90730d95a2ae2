package com.pelnotra.app.data.entity

/**
 * 歌手数据实体
 */
data class Artist(
    val id: Long,
    val name: String,
    val songCount: Int,
    val albumCount: Int
)
