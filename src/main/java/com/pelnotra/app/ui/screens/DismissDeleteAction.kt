/*
 * Clears the shared pending-delete state to null without deleting anything, which cancels the
 * pending request.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.runtime.MutableState

import com.pelnotra.app.data.entity.Playlist

class DismissDeleteAction(
    private val playlistToDelete: MutableState<Playlist?>
) : () -> Unit {
    override fun invoke() {
      playlistToDelete.value = null
    }
}
