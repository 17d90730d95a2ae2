/*
 * Fills a lazy list with one row per playlist, followed by a trailing spacer. A tap passes the
 * playlist to the click callback. A long press only records the playlist in the shared
 * pending-delete state, which the confirm and dismiss actions later set back to null.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelnotra.app.data.entity.Playlist

class PlaylistListContent(
    private val playlists: List<Playlist>,
    private val onPlaylistClick: (Playlist) -> Unit,
    private val playlistToDelete: MutableState<Playlist?>
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {
      scope.items(playlists) { playlist ->
        PlaylistItem(
          playlist = playlist,
          onClick = { onPlaylistClick(playlist) },
          onLongClick = {
            playlistToDelete.value = playlist
          }
        )
      }
      scope.item {
        // This 100 dp gap always follows the last row, and an empty list still gets it.
        Spacer(
          modifier = Modifier.height(
            height = 100.dp
          ),
        )
      }
    }
}
