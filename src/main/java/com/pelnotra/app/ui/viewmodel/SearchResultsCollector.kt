/*
 * Publishes each emitted song list as the view model's search results, replacing the previous
 * value wholesale.
 */
package com.pelnotra.app.ui.viewmodel

import com.pelnotra.app.data.entity.Song
import kotlinx.coroutines.flow.FlowCollector

internal class SearchResultsCollector(private val viewModel: MusicViewModel) : FlowCollector<List<Song>> {
    override suspend fun emit(songs: List<Song>) {
        viewModel._searchResults.value = songs
    }
}
