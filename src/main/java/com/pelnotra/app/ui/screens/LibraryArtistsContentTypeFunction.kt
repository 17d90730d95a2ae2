/*
 * Turns an artist-based content-type lookup into an index-based one by reading the artist at each
 * index from the held list.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Artist

private class LibraryArtistsContentTypeFunction(
    private val contentType: (Artist) -> Any?,
    private val items: List<Artist>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
