/*
 * Fills a LazyListScope with one row per online playlist song, followed by a bottom spacer. Rows
 * read the shared isSelectionMode and selectedSongs states and write selectedSongs when toggled,
 * so any holder of those states sees selection changes.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelnotra.app.data.entity.OnlinePlaylistSong
import com.pelnotra.app.data.entity.OnlineSong

internal class OnlineSongsListBuilder(
    private val onlineSongs: List<OnlinePlaylistSong>,
    private val onPlayOnlineSong: (OnlineSong) -> Unit,
    private val onRemoveOnlineSong: (String, String) -> Unit,
    private val isDownloaded: (OnlineSong) -> Boolean,
    private val isSelectionMode: MutableState<Boolean>,
    private val selectedSongs: MutableState<Set<String>>
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // Item keys must be unique within a lazy list, so two entries that share both platform and
        // onlineSongId would clash.
        scope.items(
            onlineSongs,
            key = { "${it.platform}_${it.onlineSongId}" }
        ) { song ->
            // Selection is tracked by "<platform>_<onlineSongId>"
            val songKey = "${song.platform}_${song.onlineSongId}"
            // Remembered per callback and song, so the lambda stays the same object across
            // recompositions.
            val onPlay = remember(onPlayOnlineSong, song) {
                { onPlayOnlineSong(song.toOnlineSong()) }
            }
            val onRemove = remember(onRemoveOnlineSong, song) {
                { onRemoveOnlineSong(song.onlineSongId, song.platform) }
            }
            // Reads selectedSongs at click time, so the current set is used. For example, with
            // {p_1}, toggling p_1 gives an empty set.
            val onToggleSelection = remember(songKey) {
                {
                    selectedSongs.value = if (selectedSongs.value.contains(songKey)) {
                        selectedSongs.value - songKey
                    } else {
                        selectedSongs.value + songKey
                    }
                }
            }
            OnlinePlaylistSongItem(
                song,
                onPlay,
                onRemove,
                isSelectionMode.value,
                selectedSongs.value.contains(songKey),
                onToggleSelection,
                isDownloaded(song.toOnlineSong())
            )
        }
        // Adds 16dp of space after the last song.
        scope.item {
            Spacer(modifier = Modifier.height(16.dp))
        }
    }

}
