/*
 * List entry with a non-null id and name; updateFrequency may be null.
 */
package com.pelnotra.app.data.api

data class TopListItem(
    val id: String,
    val name: String,
    val updateFrequency: String?
)
