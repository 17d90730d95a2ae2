/*
 * Pairs an auth token with its UserInfo, carried in AuthResponse.data.
 */
package com.pelnotra.app.data.api

data class AuthData(
    val token: String,
    val user: UserInfo
)
