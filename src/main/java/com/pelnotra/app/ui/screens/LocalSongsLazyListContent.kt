/*
 * Fills a lazy list with one row per local song, followed by a trailing spacer. The object is used
 * as the list's content lambda and builds its rows from the list, the current song and the
 * callbacks it holds.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelnotra.app.data.entity.Song

internal class LocalSongsLazyListContent(
    private val localSongs: List<Song>,
    private val currentSong: Song?,
    private val onPlaySong: (Song) -> Unit,
    private val onRemoveSong: (Long) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(lazyColumn: LazyListScope) {
        // Keys come from song ids, so rows keep their identity when songs move. Every row shares
        // the null content type.
        lazyColumn.items(
            count = localSongs.size,
            key = LazyKeyProvider(SongKeySelector, localSongs),
            contentType = LazyContentTypeProvider(NullContentType, localSongs),
            itemContent = { LazyItemContent(localSongs, currentSong, onPlaySong, onRemoveSong, it) }
        )
        // Trailing space after the last song
        lazyColumn.item {
            // This 80 dp spacer is added once whatever the song count, so an empty list still
            // contains it.
            Spacer(modifier = Modifier.height(80.dp))
        }
    }
}
