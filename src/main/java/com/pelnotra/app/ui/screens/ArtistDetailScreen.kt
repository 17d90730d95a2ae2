/*
 * Shows one artist's page: the songs matched by artist name, the albums those songs belong to, and
 * the shared detail header. All three lists come from view model flows and are filtered again on
 * each recomposition. The songs and albums, the play callbacks and openAlbum navigation then go to
 * the lazy-column content builder inside DetailScaffold.
 */
package com.pelnotra.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.pelnotra.app.data.entity.Album
import com.pelnotra.app.data.entity.Song
import com.pelnotra.app.ui.components.AlbumItem
import com.pelnotra.app.ui.components.CoverImage
import com.pelnotra.app.ui.theme.AppleMusicRed
import com.pelnotra.app.ui.viewmodel.MusicViewModel

@Composable
fun ArtistDetailScreen(viewModel: MusicViewModel, navController: NavHostController, artistId: Long) {
    val songs by viewModel.songs.collectAsState()
    val albums by viewModel.albums.collectAsState()
    val artists by viewModel.artists.collectAsState()
    val currentSong by viewModel.playerController.currentSong.collectAsState()
    // An id missing from the artist list leaves the screen blank.
    val artist = artists.find { it.id == artistId } ?: return
    // Songs are matched on the exact name string, not an id, so a song whose artist text differs
    // in any way from artist.name is left out.
    val artistSongs = songs.filter { it.artist == artist.name }
    // An album is kept when at least one of the artist's songs carries its id; the album's own
    // artist field is not checked.
    val artistAlbums = albums.filter { album -> artistSongs.any { it.albumId == album.id } }
    val context = LocalContext.current
    DetailScaffold(artist.name, navController) {
        ArtistDetailLazyColumnContent(
            artistSongs, artistAlbums, currentSong, artist.name, artistSongs.firstOrNull()?.getAlbumArtUri(), context,
            { viewModel.playSong(it, artistSongs) }, navController::openAlbum,
            { viewModel.playAll(artistSongs, false) }, { viewModel.playAll(artistSongs, true) }
        )
    }
}

@Composable
internal fun ArtistHeader(
    context: Context, artistImageUri: Uri?, artistName: String, totalSongs: Int, albumCount: Int,
    onPlayAll: () -> Unit, onShufflePlay: () -> Unit
) = DetailHeader(artistImageUri, artistName, "$totalSongs 首歌曲 · $albumCount 张专辑", onPlayAll, onShufflePlay)

@Composable
internal fun AlbumsSection(albums: List<Album>, allSongs: List<Song>, onAlbumClick: (Album) -> Unit) {
    Column {
        Text("专辑", style = MaterialTheme.typography.titleMedium, modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp))
        LazyRow {
            // Each tile is 140dp wide. After AlbumItem's 8dp padding on each side, that makes each
            // square cover 124dp.
            items(albums) { album -> AlbumItem(album, { onAlbumClick(album) }, Modifier.width(140.dp)) }
        }
    }
}

@Composable
internal fun SongItem(song: Song, isCurrentSong: Boolean, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // The supporting line shows artist and album, where the library SongItem shows artist and
    // duration.
    ListItem(
        headlineContent = { Text(song.title, maxLines = 1, overflow = TextOverflow.Ellipsis, color = if (isCurrentSong) AppleMusicRed else Color.Unspecified) },
        supportingContent = { Text("${song.artist} · ${song.album}", maxLines = 1, overflow = TextOverflow.Ellipsis) },
        leadingContent = { CoverImage(song.getAlbumArtUri(), Modifier.width(48.dp)) },
        modifier = modifier.clickable(onClick = onClick)
    )
}
