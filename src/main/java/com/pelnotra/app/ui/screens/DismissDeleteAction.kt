package com.pelnotra.app.ui.screens

import androidx.compose.runtime.MutableState

import com.pelnotra.app.data.entity.Playlist

/**
 * Cancel handler: clears the pending selection without calling any delete callback.
 */
class DismissDeleteAction(
    private val playlistToDelete: androidx.compose.runtime.MutableState<com.pelnotra.app.data.entity.Playlist?>
) : Function0<kotlin.Unit> {
    public override fun invoke(): kotlin.Unit {
        val state: MutableState<Playlist?> = playlistToDelete
      // Setting null is the only change, so dismissing twice does the same as once.
      state.value = null
    }
}
