/*
 * Function object that records its fixed playlist in the shared playlistToDelete state when
 * invoked.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.runtime.MutableState
import com.pelnotra.app.data.entity.Playlist

/** Delete request: set playlistToDelete = playlist. */
internal class PlaylistDeleteRequest(
    private val playlist: Playlist,
    private val playlistToDelete: MutableState<Playlist?>,
) : () -> Unit {
    override fun invoke() {
        // Replaces any playlist already pending there.
        playlistToDelete.value = playlist
    }
}
