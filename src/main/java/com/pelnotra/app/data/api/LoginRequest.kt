/*
 * JSON body that logs in with a username and a password.
 */
package com.pelnotra.app.data.api

data class LoginRequest(
    val username: String,
    val password: String
)
