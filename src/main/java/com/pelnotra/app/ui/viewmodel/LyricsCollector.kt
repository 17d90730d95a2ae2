/*
 * Loads lyrics from the repository into _lyrics for each non-null emitted song; a null song leaves
 * the current lyrics untouched.
 */
package com.pelnotra.app.ui.viewmodel

import com.pelnotra.app.data.entity.Song
import kotlinx.coroutines.flow.FlowCollector

internal class LyricsCollector(private val viewModel: MusicViewModel) : FlowCollector<Song?> {
    override suspend fun emit(song: Song?) {
        if (song != null) {
            viewModel._lyrics.value = viewModel.repository.getLyrics(song)
        }
    }
}
