package com.pelnotra.app.data.update

/**
 * 后端给出的最新版本；versionCode 大于已装版本时才算有更新
 */
data class VersionInfo(
    val versionName: String,
    val versionCode: Long
)
