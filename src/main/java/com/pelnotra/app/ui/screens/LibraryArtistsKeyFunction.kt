/*
 * Converts an artist key function into an index-based one by reading the artist at each index.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Artist

private class LibraryArtistsKeyFunction(
    private val key: (Artist) -> Any,
    private val items: List<Artist>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
