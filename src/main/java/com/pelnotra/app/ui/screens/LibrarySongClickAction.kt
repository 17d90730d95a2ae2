/*
 * Binds one song to the click callback, so invoking it reports that song.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Song

internal class LibrarySongClickAction(private val onSongClick: (Song) -> Unit, private val song: Song) : () -> Unit {
    override fun invoke() { onSongClick(song) }
}
