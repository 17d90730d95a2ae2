/*
 * Renders one artist row of a lazy list from its index, binding the shared click callback to that
 * row's artist.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import com.pelnotra.app.data.entity.Artist
import com.pelnotra.app.ui.components.ArtistItem

internal class ArtistItemContent(private val items: List<Artist>, private val onArtistClick: (Artist) -> Unit) {
    @Composable
    operator fun LazyItemScope.invoke(index: Int) {
        val artist = items[index]
        // Keyed on artist and callback, the bound lambda stays the same instance across
        // recompositions until either changes.
        val onArtistClickItem = remember(artist, onArtistClick) { { onArtistClick(artist) } }
        ArtistItem(
            artist = artist,
            onClick = onArtistClickItem
        )
    }
}
