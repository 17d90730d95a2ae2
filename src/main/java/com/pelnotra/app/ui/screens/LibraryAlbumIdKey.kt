/*
 * Yields an album's id, typed as Any, from an Album argument.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Album

private object LibraryAlbumIdKey : (Album) -> Any {
    override fun invoke(album: Album): Any = album.id
}
