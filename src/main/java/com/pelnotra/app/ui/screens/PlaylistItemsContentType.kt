package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Playlist

/** Content type for list items: delegate to contentType(items[index]). */
class PlaylistItemsContentType(
    private val contentType: (Playlist) -> Any?,
    private val items: List<Playlist>,
) : (Int) -> Any? {
    /**
     * Looks up the item by index, then applies contentType; index must be within items.
     */
    override fun invoke(index: Int): Any? = contentType(items[index])
}
