package com.pelnotra.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.pelnotra.app.data.entity.Album
import com.pelnotra.app.data.entity.Song
import com.pelnotra.app.ui.navigation.NavRoutes
import com.pelnotra.app.ui.theme.AppleMusicRed
import com.pelnotra.app.ui.viewmodel.MusicViewModel

private val LibraryTabTitles = listOf("歌曲", "专辑", "歌手")

/** Opens the album page of [album]. */
internal fun NavHostController.openAlbum(album: Album) = navigate(NavRoutes.ALBUM_DETAIL.replace("{albumId}", "${album.id}"))

/**
 * The local library in three tabs: songs (a tap plays, "+" adds to a playlist), albums and artists
 * (a tap opens their page).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LibraryScreen(viewModel: MusicViewModel, navController: NavHostController) {
    val songs by viewModel.songs.collectAsState()
    val albums by viewModel.albums.collectAsState()
    val artists by viewModel.artists.collectAsState()
    val currentSong by viewModel.playerController.currentSong.collectAsState()
    val selectedTab = remember { mutableStateOf(LibraryTab.SONGS) }
    val songToAdd = remember { mutableStateOf<Song?>(null) }
    Column(Modifier.fillMaxSize()) {
        TopAppBar(title = { Text("音乐库") })
        TabRow(selectedTabIndex = selectedTab.value.ordinal, contentColor = AppleMusicRed) {
            LibraryTab.entries.forEach { tab ->
                Tab(selected = selectedTab.value == tab, onClick = { selectedTab.value = tab }, text = { Text(LibraryTabTitles[tab.ordinal]) })
            }
        }
        when (selectedTab.value) {
            LibraryTab.SONGS -> LazyColumn {
                items(songs.size) { LibrarySongItem(it, songs, currentSong, { song -> viewModel.playSong(song, songs) }, songToAdd) }
            }
            LibraryTab.ALBUMS -> LazyVerticalGrid(GridCells.Fixed(2)) {
                items(albums.size) { LibraryAlbumItem(it, albums, navController::openAlbum) }
            }
            LibraryTab.ARTISTS -> LazyColumn {
                val content = ArtistItemContent(artists) { navController.navigate(NavRoutes.ARTIST_DETAIL.replace("{artistId}", "${it.id}")) }
                items(artists.size) { with(content) { invoke(it) } }
            }
        }
    }
    songToAdd.value?.let { song -> AddToPlaylistDialog(viewModel, song) { songToAdd.value = null } }
}

/** Lists the local playlists; picking one adds [song] to it. */
@Composable
private fun AddToPlaylistDialog(viewModel: MusicViewModel, song: Song, onDismiss: () -> Unit) {
    val playlists by viewModel.localPlaylists.collectAsState(initial = emptyList())
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("添加到歌单") },
        text = {
            Column {
                if (playlists.isEmpty()) Text("暂无本地歌单，请先在歌单页创建")
                playlists.forEach { playlist ->
                    Text(
                        playlist.name,
                        Modifier.fillMaxWidth().clickable { viewModel.addSongToPlaylist(playlist.id, song); onDismiss() }.padding(12.dp)
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}
