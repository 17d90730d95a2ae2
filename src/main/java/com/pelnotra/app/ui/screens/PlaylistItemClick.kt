/*
 * Function object that forwards its fixed playlist to onPlaylistClick when invoked.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Playlist

/** Item onClick: calls onPlaylistClick(playlist). */
internal class PlaylistItemClick(
    private val onPlaylistClick: (Playlist) -> Unit,
    private val playlist: Playlist,
) : () -> Unit {
    override fun invoke() {
        // The playlist was captured at construction.
        onPlaylistClick(playlist)
    }
}
