/*
 * Runs the supplied delete callback for its captured playlist, then resets the shared
 * pending-delete state to null.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.runtime.MutableState

import com.pelnotra.app.data.entity.Playlist

class ConfirmDeleteAction(
    private val onDeletePlaylist: (Playlist) -> Unit,
    private val playlist: Playlist,
    private val playlistToDelete: MutableState<Playlist?>
) : () -> Unit {
    override fun invoke() {
      onDeletePlaylist(playlist)
      playlistToDelete.value = null
    }
}
