/*
 * Builds the album detail list as a function over LazyListScope, so an instance can be passed
 * wherever a LazyColumn content lambda is expected. invoke emits a header with the art, names and
 * play and shuffle actions, then a divider, one row per song and a bottom spacer, in that order.
 */
package com.pelnotra.app.ui.screens

import android.content.Context
import android.net.Uri
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import androidx.compose.runtime.remember
import com.pelnotra.app.data.entity.Song

// LazyColumn content of the album detail screen: header, separator, song rows, footer
internal class AlbumDetailListContent(
    private val songs: List<Song>,
    private val context: Context,
    private val albumArt: Uri?,
    private val albumName: String,
    private val artist: String,
    private val onPlayAll: () -> Unit,
    private val onShufflePlay: () -> Unit,
    private val currentSong: Song?,
    private val onSongClick: (Song) -> Unit
) : (LazyListScope) -> Unit {
    override fun invoke(scope: LazyListScope) {scope.albumDetailHeader(
                    context = context,
                    albumArt = albumArt,
                    albumName = albumName,
                    artist = artist,
                    songs = songs,
                    onPlayAll = onPlayAll,
                    onShufflePlay = onShufflePlay
                )
                
                scope.albumDetailDivider()
// Track numbers come from indexOf, which finds the first equal song, so with songs [a, b, a] both
// a rows show 1. A null currentSong highlights no row, and remember rebuilds the click callback
// only when onSongClick or the song changes.
scope.items(
                    items = songs
                ) { song ->
                    AlbumSongItem(
                        song = song,
                        track = songs.indexOf(song) + 1,
                        isCurrentlyPlaying = currentSong?.id == song.id,
                        onClick = remember(onSongClick, song){ songClickCallback(onSongClick, song) }
                    )
                }
                
                scope.albumDetailBottomSpacer()}
}
