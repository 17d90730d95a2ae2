/*
 * Yields an artist's id, typed as Any, from an Artist argument.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Artist

private object LibraryArtistIdKey : (Artist) -> Any {
    override fun invoke(artist: Artist): Any = artist.id
}
