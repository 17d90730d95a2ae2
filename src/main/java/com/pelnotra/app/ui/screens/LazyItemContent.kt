/*
 * Draws one row of the local song list as a LocalSongItem. The row is marked current when its id
 * matches the playing song's id.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelnotra.app.data.entity.Song

@Composable
internal fun LazyItemScope.LazyItemContent(
    items: List<Song>,
    currentSong: Song?,
    onPlaySong: (Song) -> Unit,
    onRemoveSong: (Long) -> Unit,
    index: Int
) {
        val song = items[index]
        val isCurrent = currentSong?.id == song.id
        // The remember keys are the callback and the song, so the same action objects are reused
        // across recompositions until either of them changes.
        val onPlay = remember(onPlaySong, song) { PlaySongAction(onPlaySong, song) }
        val onRemove = remember(onRemoveSong, song) { RemoveSongAction(onRemoveSong, song) }
        LocalSongItem(
            song = song,
            isCurrentSong = isCurrent,
            onPlay = onPlay,
            onRemove = onRemove
        )
}
