/*
 * Turns a lazy-list index into a content type by applying the selector to the song at that index.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Song

internal class LazyContentTypeProvider(
    private val contentType: (Song) -> Any?,
    private val items: List<Song>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
