/*
 * Status code and message; data stays null unless the reply supplies it.
 */
package com.pelnotra.app.data.api

data class AuthResponse(
    val code: Int,
    val message: String,
    val data: AuthData? = null
)
