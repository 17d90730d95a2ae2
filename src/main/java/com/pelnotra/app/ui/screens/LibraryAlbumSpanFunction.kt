/*
 * Adapts an album-based span function to the index-based form that a lazy grid span lookup takes,
 * by reading the album at each index from a fixed list.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope
import com.pelnotra.app.data.entity.Album

private class LibraryAlbumSpanFunction(
    private val span: (LazyGridItemSpanScope, Album) -> GridItemSpan,
    private val items: List<Album>
) : (LazyGridItemSpanScope, Int) -> GridItemSpan {
    /**
     * An index outside items throws, so the list must match the grid's item count.
     */
    override fun invoke(scope: LazyGridItemSpanScope, index: Int): GridItemSpan = span(scope, items[index])
}
