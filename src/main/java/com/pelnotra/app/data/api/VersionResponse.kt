package com.pelnotra.app.data.api

import com.pelnotra.app.data.update.VersionInfo

/**
 * 最新版本响应
 */
data class VersionResponse(
    val code: Int,
    val message: String,
    val data: VersionInfo? = null
)
