/*
 * Binds one album to the click callback, so invoking it reports that album.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Album

internal class LibraryAlbumClickAction(private val onAlbumClick: (Album) -> Unit, private val album: Album) : () -> Unit {
    override fun invoke() { onAlbumClick(album) }
}
