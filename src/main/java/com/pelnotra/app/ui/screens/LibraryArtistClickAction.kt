/*
 * Binds one artist to the click callback, so invoking it passes that artist along.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Artist

private class LibraryArtistClickAction(private val onArtistClick: (Artist) -> Unit, private val artist: Artist) : () -> Unit {
    override fun invoke() { onArtistClick(artist) }
}
