/*
 * Shows one album's songs from the library and provides pieces the artist page reuses: a scaffold
 * with a back arrow, the cover-and-buttons header, and a playAll extension. The album page filters
 * the view model's full song list by album id on every recomposition. It takes the title, art and
 * artist from the first matching song and passes them, with the play callbacks, to the list
 * content. The LazyListScope helpers add the header, the divider, the bottom spacer and the rows
 * as list items.
 */
package com.pelnotra.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Shuffle
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.pelnotra.app.data.entity.Song
import com.pelnotra.app.ui.components.CoverImage
import com.pelnotra.app.ui.theme.AppleMusicRed
import com.pelnotra.app.ui.viewmodel.MusicViewModel

/** An album page or an artist page over its songs: top bar with back, then [content]. */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
internal fun DetailScaffold(title: String, navController: NavHostController, content: LazyListScope.() -> Unit) {
    // content runs in the LazyColumn's scope, so callers add items directly and everything they
    // add scrolls together under the top bar.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(title, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = { IconButton(onClick = { navController.popBackStack() }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } }
            )
        }
    ) { padding -> LazyColumn(Modifier.padding(padding), content = content) }
}

/** Plays [songs] from the first, or in a shuffled order. */
internal fun MusicViewModel.playAll(songs: List<Song>, shuffle: Boolean) {
    // shuffled() returns a new list and leaves songs untouched. That same order becomes the queue,
    // so the first shuffled song plays first.
    val order = if (shuffle) songs.shuffled() else songs
    // An empty list starts nothing.
    order.firstOrNull()?.let { playSong(it, order) }
}

@Composable
fun AlbumDetailScreen(viewModel: MusicViewModel, navController: NavHostController, albumId: Long) {
    val songs by viewModel.songs.collectAsState()
    val currentSong by viewModel.playerController.currentSong.collectAsState()
    // Recomputed from the whole library on each recomposition, keeping the library list's order.
    val albumSongs = songs.filter { it.albumId == albumId }
    // If no song has this album id, the screen returns before drawing anything, the top bar
    // included.
    val first = albumSongs.firstOrNull() ?: return
    val context = LocalContext.current
    DetailScaffold(first.album, navController) {
        // The album name, artist and cover all come from the first song. Tapping a row plays that
        // song with the album's songs as the queue. The trailing (this) applies the returned
        // builder to the list scope.
        AlbumDetailListContent(
            albumSongs, context, first.getAlbumArtUri(), first.album, first.artist,
            { viewModel.playAll(albumSongs, false) }, { viewModel.playAll(albumSongs, true) }, currentSong,
            { viewModel.playSong(it, albumSongs) }
        )(this)
    }
}

/** Cover, title, subtitle and the play-all and shuffle buttons of an album or artist page. */
@Composable
internal fun DetailHeader(image: Uri?, title: String, subtitle: String, onPlayAll: () -> Unit, onShufflePlay: () -> Unit) {
    Column(Modifier.fillMaxWidth().padding(16.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        CoverImage(image, Modifier.size(180.dp))
        Spacer(Modifier.height(12.dp))
        Text(title, style = MaterialTheme.typography.titleLarge, fontWeight = FontWeight.Bold)
        Text(subtitle, color = MaterialTheme.colorScheme.onSurfaceVariant)
        Spacer(Modifier.height(12.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(12.dp)) {
            Button(onClick = onPlayAll, colors = ButtonDefaults.buttonColors(containerColor = AppleMusicRed)) {
                Icon(Icons.Default.PlayArrow, null)
                Spacer(Modifier.width(4.dp))
                Text("播放全部")
            }
            OutlinedButton(onClick = onShufflePlay) {
                Icon(Icons.Default.Shuffle, null, tint = AppleMusicRed)
                Spacer(Modifier.width(4.dp))
                Text("随机播放", color = AppleMusicRed)
            }
        }
    }
}

/**
 * The subtitle counts the songs passed in: three songs by an artist named A read "A · 3 首歌曲".
 */
internal fun LazyListScope.albumDetailHeader(
    context: Context, albumArt: Uri?, albumName: String, artist: String, songs: List<Song>,
    onPlayAll: () -> Unit, onShufflePlay: () -> Unit
) = item { DetailHeader(albumArt, albumName, "$artist · ${songs.size} 首歌曲", onPlayAll, onShufflePlay) }

internal fun LazyListScope.albumDetailDivider() = item { HorizontalDivider() }

/**
 * Leaves 80dp of empty space after the last row, the same height as the downloads footer.
 */
internal fun LazyListScope.albumDetailBottomSpacer() = item { Spacer(Modifier.height(80.dp)) }

/**
 * Binds one song into a no-argument click handler, so each row can pass its own song.
 */
internal fun songClickCallback(onSongClick: (Song) -> Unit, song: Song): () -> Unit = { onSongClick(song) }

@Composable
internal fun AlbumSongItem(song: Song, track: Int, isCurrentlyPlaying: Boolean, onClick: () -> Unit) {
    // The playing row shows both its track number and its title in red.
    val color = if (isCurrentlyPlaying) AppleMusicRed else Color.Unspecified
    // track is shown exactly as the caller numbers it.
    ListItem(
        headlineContent = { Text(song.title, maxLines = 1, overflow = TextOverflow.Ellipsis, color = color) },
        leadingContent = { Text("$track", color = color) },
        trailingContent = { Text(song.formatDuration()) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}
