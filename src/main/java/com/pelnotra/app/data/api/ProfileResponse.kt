package com.pelnotra.app.data.api

// ============ Profile（用户资料） ============
/**
 * Profile 资料响应
 */
data class ProfileResponse(
    val code: Int,
    val message: String,
    val data: UserInfo? = null
)
