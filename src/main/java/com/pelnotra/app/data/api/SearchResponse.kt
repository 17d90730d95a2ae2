package com.pelnotra.app.data.api

/**
 * 搜索歌曲响应
 * 返回 { code, message, data: SearchData }
 */
data class SearchResponse(
    val code: Int,
    val message: String,
    val data: SearchData?
)
