/*
 * Reply listing a platform's top lists; data may be null.
 */
package com.pelnotra.app.data.api

/**
 * 排行榜列表响应
 */
data class TopListsResponse(
    val code: Int,
    val data: TopListsData?
)

data class TopListsData(
    val list: List<TopListItem>
)
