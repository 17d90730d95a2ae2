/*
 * A non-null online song triggers loadOnlineLyrics; a null clears _lyrics only if the player has
 * no current song.
 */
package com.pelnotra.app.ui.viewmodel

import com.pelnotra.app.data.entity.OnlineSong
import kotlinx.coroutines.flow.FlowCollector

internal class OnlineSongCollector(private val viewModel: MusicViewModel) : FlowCollector<OnlineSong?> {
    override suspend fun emit(song: OnlineSong?) {
        if (song != null) {
            viewModel.loadOnlineLyrics(song)
        } else {
            // Otherwise that song's lyrics are kept.
            if (viewModel.playerController.currentSong.value == null) {
                viewModel._lyrics.value = emptyList()
            }
        }
    }
}
