/*
 * Click handler that calls the remove callback with the bound song's id.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Song

internal class RemoveSongAction(
    private val onRemoveSong: (Long) -> Unit,
    private val song: Song
) : () -> Unit {
    override fun invoke() {
        onRemoveSong(song.id)
    }
}
