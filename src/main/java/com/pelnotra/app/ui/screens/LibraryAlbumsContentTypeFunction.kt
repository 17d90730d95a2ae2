/*
 * Turns an album-based content-type lookup into an index-based one by reading the album at each
 * index from the held list.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Album

private class LibraryAlbumsContentTypeFunction(
    private val contentType: (Album) -> Any?,
    private val items: List<Album>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
