/*
 * Draws one playlist's page and holds its transient UI state: whether multi-select is on, which
 * online songs are picked, whether the download dialog is open, and a pending list for per-song
 * downloads. The playlist type picks the local list or the online list, and the same header with
 * the count and play-all sits above either. The selection states are shared with the top bar
 * actions and the online list builder, and the download dialogs below read them once
 * showQualityDialog is true. endSelection resets all three selection states together.
 */
package com.pelnotra.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.DownloadDone
import androidx.compose.material.icons.filled.MusicNote
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Checkbox
import androidx.compose.material3.CheckboxDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.pelnotra.app.data.download.QuotaManager
import com.pelnotra.app.data.entity.OnlinePlaylistSong
import com.pelnotra.app.data.entity.OnlineSong
import com.pelnotra.app.data.entity.Playlist
import com.pelnotra.app.data.entity.PlaylistType
import com.pelnotra.app.data.entity.Song
import com.pelnotra.app.ui.components.BatchDownloadDialog
import com.pelnotra.app.ui.components.DownloadQualityDialog
import com.pelnotra.app.ui.components.PerSongDownloadDialog
import com.pelnotra.app.ui.theme.AppleMusicRed

/**
 * One playlist: its local or online songs, play one or all, remove one; an online playlist also has
 * a selection mode whose download action asks for a quality (one song) or a batch mode (several).
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaylistDetailScreen(
    playlist: Playlist,
    localSongs: List<Song>,
    onlineSongs: List<OnlinePlaylistSong>,
    currentSong: Song?,
    onBack: () -> Unit,
    onSongClick: (Song) -> Unit,
    onOnlineSongClick: (OnlineSong) -> Unit,
    onDeleteSong: (Long) -> Unit,
    onDeleteOnlineSong: (songId: String, platform: String) -> Unit,
    onPlayAll: () -> Unit,
    onBatchDownload: (List<OnlineSong>, String) -> Unit,
    onBatchDownloadAutoBest: (List<OnlineSong>) -> Unit,
    onDownloadSong: (OnlineSong, String) -> Unit,
    onCheckAvailableQualities: suspend (OnlineSong) -> List<Pair<String, String>>,
    onCheckDownloaded: (OnlineSong) -> Boolean
) {
    val context = LocalContext.current
    // Remembered without keys, so one QuotaManager is built when the screen enters composition and
    // reused on every recomposition; only its remaining quota is read here.
    val quotaManager = remember { QuotaManager(context) }
    val isSelectionMode = remember { mutableStateOf(false) }
    val selectedSongs = remember { mutableStateOf(setOf<String>()) }
    val showQualityDialog = remember { mutableStateOf(false) }
    val perSongSongs = remember { mutableStateOf<List<OnlineSong>?>(null) }
    val isLocal = playlist.type == PlaylistType.LOCAL
    // Clears the mode, the picks and the dialog flag in one step; it backs the close icon and is
    // handed to both download dialogs as their way to finish.
    val endSelection = { isSelectionMode.value = false; selectedSongs.value = emptySet(); showQualityDialog.value = false }
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(playlist.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
                navigationIcon = {
                    if (isSelectionMode.value) IconButton(onClick = endSelection) { Icon(Icons.Default.Close, "退出多选") }
                    else IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") }
                },
                actions = { PlaylistTopAppBarActions(playlist, onlineSongs, isSelectionMode, selectedSongs, showQualityDialog) }
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding)) {
            Row(Modifier.fillMaxWidth().padding(16.dp, 8.dp), verticalAlignment = Alignment.CenterVertically) {
                // Counts the list that matches the type, so an online playlist shows
                // onlineSongs.size even when localSongs is not empty.
                Text(
                    "${if (isLocal) localSongs.size else onlineSongs.size} 首歌曲",
                    Modifier.weight(1f),
                    color = MaterialTheme.colorScheme.onSurfaceVariant
                )
                Button(onClick = onPlayAll, colors = ButtonDefaults.buttonColors(containerColor = AppleMusicRed)) {
                    Icon(Icons.Default.PlayArrow, null)
                    Text("播放全部")
                }
            }
            // Both builders return a LazyListScope block rather than emitting rows themselves; the
            // online one also receives the shared selection states and the downloaded check.
            LazyColumn(
                content = if (isLocal) LocalSongsLazyListContent(localSongs, currentSong, onSongClick, onDeleteSong)
                else OnlineSongsListBuilder(onlineSongs, onOnlineSongClick, onDeleteOnlineSong, onCheckDownloaded, isSelectionMode, selectedSongs)
            )
        }
    }

    // The flag is passed to the top bar actions together with the selection states; while it is
    // true, the selection is resolved to songs and one of two dialogs is chosen by how many there
    // are.
    if (showQualityDialog.value) {
        // Keeps a song when the key platform_onlineSongId is in the set, so a song with platform P
        // and id 7 matches the key P_7; the result follows the playlist's order, not the order of
        // picking.
        val selected = onlineSongs.filter { "${it.platform}_${it.onlineSongId}" in selectedSongs.value }.map { it.toOnlineSong() }
        val remainingQuota = quotaManager.getRemainingQuota()
        // Shows a short toast: with remaining 0 or below it says today's quota is used up,
        // otherwise, for remaining 3 and total 10, it says only the first 3 of the 10 songs are
        // downloaded.
        val onQuotaExceeded = { remaining: Int, total: Int ->
            val text = if (remaining <= 0) "今日下载额度已用完" else "下载额度不足，仅下载前 $remaining 首（共 $total 首）"
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show()
        }
        // A single pick gets the quality dialog, told whether any quota is left and reporting an
        // overrun as remaining of total 1; two or more picks get the batch dialog with the raw
        // remaining count.
        if (selected.size == 1) {
            DownloadQualityDialog(
                selected[0], onCheckAvailableQualities, remainingQuota > 0, { onDownloadSong(selected[0], it) },
                endSelection, { onQuotaExceeded(remainingQuota, 1) }
            )
        } else if (selected.isNotEmpty()) {
            // Its per-song callback only stores the given list in perSongSongs, which opens the
            // separate dialog below.
            BatchDownloadDialog(
                selected, remainingQuota, onCheckAvailableQualities, onBatchDownloadAutoBest, onBatchDownload,
                { perSongSongs.value = it }, onQuotaExceeded, endSelection
            )
        }
    }
    // Drawn outside the showQualityDialog branch, so endSelection does not close it; it stays
    // until its dismiss callback sets perSongSongs back to null.
    perSongSongs.value?.let { songs ->
        PerSongDownloadDialog(songs, onCheckAvailableQualities, onDownloadSong) { perSongSongs.value = null }
    }
}

/**
 * Tapping the row plays and the trash button removes; the current song's title takes the accent
 * colour, other titles keep the theme colour.
 */
@Composable
internal fun LocalSongItem(song: Song, isCurrentSong: Boolean, onPlay: () -> Unit, onRemove: () -> Unit) {
    ListItem(
        headlineContent = { Text(song.title, maxLines = 1, overflow = TextOverflow.Ellipsis, color = if (isCurrentSong) AppleMusicRed else Color.Unspecified) },
        supportingContent = { Text(song.artist, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        leadingContent = { Icon(Icons.Default.MusicNote, null, tint = AppleMusicRed) },
        trailingContent = { IconButton(onClick = onRemove) { Icon(Icons.Default.Delete, "移除") } },
        modifier = Modifier.clickable(onClick = onPlay)
    )
}

/**
 * In selection mode a checkbox replaces the cloud icon, a tap on the row toggles the pick instead
 * of playing, and the remove button is hidden; the downloaded mark shows in either mode.
 */
@Composable
internal fun OnlinePlaylistSongItem(
    song: OnlinePlaylistSong,
    onPlay: () -> Unit,
    onRemove: () -> Unit,
    isSelectionMode: Boolean,
    isSelected: Boolean,
    onToggleSelection: () -> Unit,
    isDownloaded: Boolean
) {
    ListItem(
        headlineContent = { Text(song.name, maxLines = 1, overflow = TextOverflow.Ellipsis) },
        supportingContent = { Text("${song.artist} · ${song.toOnlineSong().getPlatformName()}", maxLines = 1, overflow = TextOverflow.Ellipsis) },
        leadingContent = {
            if (isSelectionMode) Checkbox(isSelected, { onToggleSelection() }, colors = CheckboxDefaults.colors(checkedColor = AppleMusicRed))
            else Icon(Icons.Default.Cloud, null, tint = AppleMusicRed)
        },
        trailingContent = {
            Row(verticalAlignment = Alignment.CenterVertically) {
                if (isDownloaded) Icon(Icons.Default.DownloadDone, "已下载", tint = AppleMusicRed)
                if (!isSelectionMode) IconButton(onClick = onRemove) { Icon(Icons.Default.Delete, "移除") }
            }
        },
        modifier = Modifier.clickable(onClick = if (isSelectionMode) onToggleSelection else onPlay)
    )
}
