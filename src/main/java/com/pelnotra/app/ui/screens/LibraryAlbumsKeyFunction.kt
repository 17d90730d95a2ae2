/*
 * Converts an album key function into an index-based one, using the held list.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Album

private class LibraryAlbumsKeyFunction(
    private val key: (Album) -> Any,
    private val items: List<Album>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
