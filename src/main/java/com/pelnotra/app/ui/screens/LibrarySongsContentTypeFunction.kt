/*
 * Turns a song-based content-type lookup into an index-based one by reading the song at each
 * index.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Song

private class LibrarySongsContentTypeFunction(
    private val contentType: (Song) -> Any?,
    private val items: List<Song>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? = contentType(items[index])
}
