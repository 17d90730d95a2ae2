/*
 * Each emitted song list overwrites the view model's _songs state, with no merging or filtering.
 */
package com.pelnotra.app.ui.viewmodel

import com.pelnotra.app.data.entity.Song
import kotlinx.coroutines.flow.FlowCollector

internal class SongListCollector(private val viewModel: MusicViewModel) : FlowCollector<List<Song>> {
    override suspend fun emit(songs: List<Song>) {
        viewModel._songs.value = songs
    }
}
