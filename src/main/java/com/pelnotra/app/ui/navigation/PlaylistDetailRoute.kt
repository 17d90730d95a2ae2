/*
 * Registers the playlist detail destination and connects its screen to the view model. The
 * playlistId route argument picks a playlist from the repository's playlist flow, while two more
 * flows give that playlist's local and online songs, each collected as Compose state that starts
 * empty. Screen callbacks go back to the view model or player controller for playback, removal
 * from this playlist, downloads and quality checks.
 */
package com.pelnotra.app.ui.navigation

import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.navigation.NavGraphBuilder
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.pelnotra.app.data.entity.Song
import com.pelnotra.app.ui.screens.PlaylistDetailScreen
import com.pelnotra.app.ui.viewmodel.MusicViewModel

fun NavGraphBuilder.playlistDetailRoute(
    viewModel: MusicViewModel,
    currentSong: Song?,
    navController: NavHostController
) {
    // The argument is read as a Long; if the entry has no arguments bundle, the id falls back to
    // 0L.
    composable(
        route = NavRoutes.PLAYLIST_DETAIL,
        arguments = listOf(navArgument("playlistId") { type = NavType.LongType })
    ) { backStackEntry ->
        val playlistId = backStackEntry.arguments?.getLong("playlistId") ?: 0L
        val allPlaylists by viewModel.playlistRepository.allPlaylists.collectAsState(initial = emptyList())
        // Recomputed only when the playlist list or id changes; it yields null until the flow
        // emits a list containing this id.
        val currentPlaylist = remember(allPlaylists, playlistId) { allPlaylists.find { it.id == playlistId } }
        val localSongs by viewModel.playlistRepository.getSongsInPlaylist(playlistId).collectAsState(initial = emptyList())
        val onlinePlaylistSongs by viewModel.playlistRepository.getOnlineSongsInPlaylist(playlistId).collectAsState(initial = emptyList())
        // Converted once per emission, so song clicks and Play All queue the same list. Play All
        // prefers local songs and uses the online list only when there are no local songs.
        val onlineSongsFromPlaylist = remember(onlinePlaylistSongs) {
            onlinePlaylistSongs.map { it.toOnlineSong() }
        }
        // Nothing is drawn while the playlist is null, including the first frame, when
        // allPlaylists still holds its empty initial value.
        currentPlaylist?.let { pl ->
            PlaylistDetailScreen(
                playlist = pl,
                localSongs = localSongs,
                onlineSongs = onlinePlaylistSongs,
                currentSong = currentSong,
                onBack = { navController.popBackStack() },
                onSongClick = { song -> viewModel.playSong(song, localSongs) },
                onOnlineSongClick = { song ->
                    viewModel.playerController.playOnlineSong(song, onlineSongsFromPlaylist)
                },
                onDeleteSong = { songId -> viewModel.removeSongFromPlaylist(playlistId, songId) },
                onDeleteOnlineSong = { songId, platform ->
                    viewModel.removeOnlineSongFromPlaylist(playlistId, songId, platform)
                },
                onPlayAll = {
                    if (localSongs.isNotEmpty()) viewModel.playSong(localSongs.first(), localSongs)
                    else if (onlineSongsFromPlaylist.isNotEmpty()) viewModel.playerController.playOnlineSong(onlineSongsFromPlaylist.first(), onlineSongsFromPlaylist)
                },
                onBatchDownload = { songs, musicQuality -> viewModel.batchDownload(songs, musicQuality) },
                onBatchDownloadAutoBest = { songs -> viewModel.batchDownloadAutoBest(songs) },
                onDownloadSong = { song, musicQuality -> viewModel.downloadSong(song, musicQuality) },
                onCheckAvailableQualities = { song -> viewModel.checkAvailableQualities(song) },
                onCheckDownloaded = { song -> viewModel.isDownloaded(song) }
            )
        }
    }
}
