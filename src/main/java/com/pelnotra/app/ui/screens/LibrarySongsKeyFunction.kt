/*
 * Converts a song key function into an index-based one, using the held list.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Song

private class LibrarySongsKeyFunction(
    private val key: (Song) -> Any,
    private val items: List<Song>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
