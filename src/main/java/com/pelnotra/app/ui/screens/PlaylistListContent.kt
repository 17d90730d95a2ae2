package com.pelnotra.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.items
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

/**
 * Supplies the body of a LazyColumn: one row per playlist, then a fixed trailing spacer, so the
 * row count is always playlists.size + 1.
 */
class PlaylistListContent(
    private val playlists: kotlin.collections.List<com.pelnotra.app.data.entity.Playlist>,
    private val onPlaylistClick: Function1<com.pelnotra.app.data.entity.Playlist, kotlin.Unit>,
    private val playlistToDelete: androidx.compose.runtime.MutableState<com.pelnotra.app.data.entity.Playlist?>
) : Function1<androidx.compose.foundation.lazy.LazyListScope, kotlin.Unit> {
    public override fun invoke(LazyColumn: androidx.compose.foundation.lazy.LazyListScope): kotlin.Unit {
      // A long press only records the playlist in playlistToDelete; deletion waits for
      // ConfirmDeleteAction, which keeps taps from deleting anything.
      LazyColumn.items(playlists) { playlist ->
        PlaylistItem(
          playlist = playlist,
          onClick = { onPlaylistClick(playlist) },
          onLongClick = {
            playlistToDelete.value = playlist
          }
        )
      }
      // The 100 dp spacer lets the last playlist scroll clear of content drawn over the list's
      // bottom edge; it is still emitted when playlists is empty.
      LazyColumn.item {
        Spacer(
          modifier = Modifier.height(
            height = 100.dp
          ),
        )
      }
    }
}
