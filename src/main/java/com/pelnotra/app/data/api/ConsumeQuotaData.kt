/*
 * Holds a single remaining count as its only field.
 */
package com.pelnotra.app.data.api

data class ConsumeQuotaData(
    val remaining: Int
)
