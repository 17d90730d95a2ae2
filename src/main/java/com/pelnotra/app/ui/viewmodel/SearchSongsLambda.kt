/*
 * Invoked on a list collector, it emits every result list from repository.searchSongs(query) into
 * that collector, in order.
 */
package com.pelnotra.app.ui.viewmodel

import com.pelnotra.app.data.entity.Song
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

internal class SearchSongsLambda(private val viewModel: MusicViewModel) {
    suspend operator fun FlowCollector<List<Song>>.invoke(query: String) {
        emitAll(viewModel.repository.searchSongs(query))
    }
}
