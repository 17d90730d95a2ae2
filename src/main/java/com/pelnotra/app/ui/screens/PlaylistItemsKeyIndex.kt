package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Playlist

/** Key for list items: delegate to key(items[index]). */
class PlaylistItemsKeyIndex(
    private val key: (Playlist) -> Any,
    private val items: List<Playlist>,
) : (Int) -> Any {
    /**
     * Index must be within items; an out-of-range index throws IndexOutOfBoundsException.
     */
    override fun invoke(index: Int): Any = key(items[index])
}
