/*
 * Emits the rows of an artist's detail list into a LazyColumn: a header with counts and play
 * buttons, an optional albums row, a "Songs" title, one row per song, then bottom padding. The
 * caller owns the data and decides what each callback does.
 */
package com.pelnotra.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelnotra.app.data.entity.Album
import com.pelnotra.app.data.entity.Song

internal fun LazyListScope.ArtistDetailLazyColumnContent(
    songs: List<Song>,
    albums: List<Album>,
    currentSong: Song?,
    artistName: String,
    artistImageUri: Uri?,
    context: Context,
    onSongClick: (Song) -> Unit,
    onAlbumClick: (Album) -> Unit,
    onPlayAll: () -> Unit,
    onShufflePlay: () -> Unit
) {
    // The header is always emitted, even when both lists are empty; its counts then read zero.
    item {
        ArtistHeader(
            context = context,
            artistImageUri = artistImageUri,
            artistName = artistName,
            totalSongs = songs.size,
            albumCount = albums.size,
            onPlayAll = onPlayAll,
            onShufflePlay = onShufflePlay
        )
    }

    // The albums section is shown only when the artist has albums
    if (albums.isNotEmpty()) {
        item {
            // The full song list is passed along with the albums.
            AlbumsSection(albums = albums, allSongs = songs, onAlbumClick = onAlbumClick)
        }
    }

    item {
        Text(
            text = "Songs",
            style = MaterialTheme.typography.titleMedium,
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp)
        )
    }

    // No key is given, so rows are tracked by position in the list.
    items(songs) { song ->
        val isCurrentSong = song.id == currentSong?.id
        SongItem(
            song = song,
            isCurrentSong = isCurrentSong,
            onClick = { onSongClick(song) },
            modifier = Modifier.fillMaxWidth()
        )
    }

    // Bottom space after the song list
    item {
        Spacer(modifier = Modifier.height(80.dp))
    }
}
