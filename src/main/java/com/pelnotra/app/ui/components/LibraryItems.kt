/*
 * Holds the building blocks of the library lists: a rounded, cropped cover loader and clickable
 * rows or tiles for a song, an album and an artist. The song row and the album tile both draw
 * their art through CoverImage, while the artist row shows a fixed tinted person icon. Each item
 * makes its whole area call onClick. The song row also has a separate add-to-playlist button that
 * is handled apart from the row click.
 */
package com.pelnotra.app.ui.components

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Person
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.pelnotra.app.R
import com.pelnotra.app.data.entity.Album
import com.pelnotra.app.data.entity.Artist
import com.pelnotra.app.data.entity.Song
import com.pelnotra.app.ui.theme.AppleMusicRed

/** Cover art of [uri], or the music note while there is none. */
@Composable
fun CoverImage(uri: Any?, modifier: Modifier) {
    // size(300, 300) asks Coil to decode at about 300 by 300 pixels whatever size is drawn. This
    // holds for both the 48dp list thumbnails and the full-width album tiles. The clip rounds the
    // corners after Crop fills the bounds.
    AsyncImage(
        model = ImageRequest.Builder(LocalContext.current).data(uri).size(300, 300).build(),
        contentDescription = "专辑封面",
        modifier = modifier.clip(RoundedCornerShape(8.dp)),
        error = painterResource(id = R.drawable.ic_music_note),
        contentScale = ContentScale.Crop
    )
}

@Composable
fun SongItem(song: Song, isPlaying: Boolean, onClick: () -> Unit, onAddToPlaylistClick: () -> Unit) {
    // isPlaying only recolors the title. Color.Unspecified keeps the theme's text color for the
    // other rows. The trailing IconButton takes its own clicks, so tapping it calls
    // onAddToPlaylistClick and not the row's onClick.
    ListItem(
        headlineContent = { Text(song.title, maxLines = 1, overflow = TextOverflow.Ellipsis, color = if (isPlaying) AppleMusicRed else Color.Unspecified) },
        supportingContent = { Text("${song.artist} · ${song.formatDuration()}", maxLines = 1, overflow = TextOverflow.Ellipsis) },
        leadingContent = { CoverImage(song.getAlbumArtUri(), Modifier.size(48.dp)) },
        trailingContent = { IconButton(onClick = onAddToPlaylistClick) { Icon(Icons.AutoMirrored.Filled.PlaylistAdd, "添加到歌单") } },
        modifier = Modifier.clickable(onClick = onClick)
    )
}

@Composable
fun AlbumItem(album: Album, onClick: () -> Unit, modifier: Modifier = Modifier) {
    // clickable is applied before padding, so the 8dp padding lies inside the touch area.
    Column(modifier.clickable(onClick = onClick).padding(8.dp)) {
        // Full width with aspectRatio(1f) makes the cover a square as wide as the tile, so the
        // tile's width sets the cover's size.
        CoverImage(album.albumArtUri, Modifier.fillMaxWidth().aspectRatio(1f))
        Text(album.name, fontWeight = FontWeight.Medium, maxLines = 1, overflow = TextOverflow.Ellipsis)
        Text(album.artist, color = MaterialTheme.colorScheme.onSurfaceVariant, maxLines = 1, overflow = TextOverflow.Ellipsis)
    }
}

@Composable
fun ArtistItem(artist: Artist, onClick: () -> Unit) {
    // The song and album counts are shown exactly as the Artist holds them; there is no art here,
    // only the tinted person icon.
    ListItem(
        headlineContent = { Text(artist.name) },
        supportingContent = { Text("${artist.songCount} 首歌曲 · ${artist.albumCount} 张专辑") },
        leadingContent = { Icon(Icons.Default.Person, null, tint = AppleMusicRed) },
        modifier = Modifier.clickable(onClick = onClick)
    )
}
