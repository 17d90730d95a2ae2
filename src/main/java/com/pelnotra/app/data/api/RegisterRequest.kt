/*
 * JSON body that creates an account from a username, an email and a password.
 */
package com.pelnotra.app.data.api

data class RegisterRequest(
    val username: String,
    val email: String,
    val password: String
)
