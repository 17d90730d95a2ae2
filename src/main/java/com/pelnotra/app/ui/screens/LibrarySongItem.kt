/*
 * Renders the song at a list position through SongItem, flags it as playing when it matches the
 * current song, and wires the click and add-to-playlist actions.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.pelnotra.app.data.entity.Song
import com.pelnotra.app.ui.components.SongItem

@Composable
internal fun LazyItemScope.LibrarySongItem(
    index: Int,
    items: List<Song>,
    currentSong: Song?,
    onSongClick: (Song) -> Unit,
    songToAdd: MutableState<Song?>
) {
    val song = items[index]
    // Songs are matched by id, so a null currentSong leaves every row not playing.
    val isPlaying = currentSong?.id == song.id
    SongItem(
        song = song,
        isPlaying = isPlaying,
        onClick = remember(onSongClick, song) { LibrarySongClickAction(onSongClick, song) },
        onAddToPlaylistClick = remember(song) { LibrarySongAddAction(song, songToAdd) }
    )
}
