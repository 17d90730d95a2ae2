/*
 * Shows top-bar buttons only for online playlists that have songs. Outside selection mode it
 * offers one button that enters selection mode; inside it, it offers select-all and download
 * buttons. All state lives in the caller's MutableState holders, which these buttons write to.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.CheckBox
import androidx.compose.material.icons.filled.CheckBoxOutlineBlank
import androidx.compose.material.icons.filled.Download
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.pelnotra.app.data.entity.OnlinePlaylistSong
import com.pelnotra.app.data.entity.Playlist
import com.pelnotra.app.data.entity.PlaylistType

/**
 * 顶部应用栏的操作按钮
 */
@Composable
internal fun RowScope.PlaylistTopAppBarActions(
    playlist: Playlist,
    onlineSongs: List<OnlinePlaylistSong>,
    isSelectionMode: MutableState<Boolean>,
    selectedSongs: MutableState<Set<String>>,
    showQualityDialog: MutableState<Boolean>
) {
    // Local playlists, and online ones with no songs, get no buttons at all.
    if (playlist.type == PlaylistType.ONLINE && onlineSongs.isNotEmpty()) {
        if (isSelectionMode.value) {
            IconButton(
                onClick = {
                    selectedSongs.value = if (selectedSongs.value.size == onlineSongs.size) {
                        emptySet()
                    } else {
                        // Keys use the platform_onlineSongId form, so selectedSongs holds strings
                        // in that shape.
                        onlineSongs.map { "${it.platform}_${it.onlineSongId}" }.toSet()
                    }
                }
            ) {
                Icon(
                    if (selectedSongs.value.size == onlineSongs.size) Icons.Default.CheckBox
                    else Icons.Default.CheckBoxOutlineBlank,
                    contentDescription = "全选"
                )
            }

            // Disabled while nothing is selected, and clicking it only sets the quality dialog
            // flag.
            IconButton(
                onClick = { showQualityDialog.value = true },
                enabled = selectedSongs.value.isNotEmpty()
            ) {
                Icon(Icons.Default.Download, contentDescription = "下载")
            }
        } else {
            IconButton(onClick = { isSelectionMode.value = true }) {
                Icon(Icons.Default.CheckBox, contentDescription = "多选")
            }
        }
    }
}
