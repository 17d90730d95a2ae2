/*
 * Renders the album at a grid position through AlbumItem, and wires its click to the caller's
 * callback with that album bound.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelnotra.app.data.entity.Album
import com.pelnotra.app.ui.components.AlbumItem

@Composable
internal fun LazyGridItemScope.LibraryAlbumItem(index: Int, items: List<Album>, onAlbumClick: (Album) -> Unit) {
    val album = items[index]
    // Keying remember on the album and the callback reuses one action object across recompositions
    // until either of them changes.
    AlbumItem(album = album, onClick = remember(album, onAlbumClick) { LibraryAlbumClickAction(onAlbumClick, album) })
}
