/*
 * Turns a lazy-list index into a stable key by applying the selector to the song at that index.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Song

internal class LazyKeyProvider(
    private val key: (Song) -> Any,
    private val items: List<Song>
) : (Int) -> Any {
    override fun invoke(index: Int): Any = key(items[index])
}
