package com.pelnotra.app.data.api

/**
 * 用户信息
 */
data class UserInfo(
    val id: String,
    val username: String
)
