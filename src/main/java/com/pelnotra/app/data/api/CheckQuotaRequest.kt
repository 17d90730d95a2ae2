package com.pelnotra.app.data.api

// 请求类型
data class CheckQuotaRequest(
    val count: Int = 1
)
