package com.pelnotra.app.ui.screens

/**
 * Confirm handler for the delete dialog, bound to one playlist captured at construction.
 */
class ConfirmDeleteAction(
    private val onDeletePlaylist: Function1<com.pelnotra.app.data.entity.Playlist, kotlin.Unit>,
    private val playlist: com.pelnotra.app.data.entity.Playlist,
    private val playlistToDelete: androidx.compose.runtime.MutableState<com.pelnotra.app.data.entity.Playlist?>
) : Function0<kotlin.Unit> {
    public override fun invoke(): kotlin.Unit {
      // Delete runs before the state is cleared, so the callback still sees the pending selection.
      onDeletePlaylist(playlist)
      playlistToDelete.value = null
    }
}
