package com.pelnotra.app.data.api

/**
 * 搜索数据（包装结构）
 */
data class SearchData(
    val keyword: String,
    val total: Int,
    val results: List<SearchResult>
)
