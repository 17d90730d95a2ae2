package com.pelnotra.app.ui.screens

import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.ListItem
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import com.pelnotra.app.data.entity.Playlist
import com.pelnotra.app.data.entity.PlaylistType
import com.pelnotra.app.ui.navigation.NavRoutes
import com.pelnotra.app.ui.theme.AppleMusicRed
import com.pelnotra.app.ui.viewmodel.MusicViewModel

/**
 * Local and online playlists in two tabs: create one (name and type), delete one after a long
 * press and a confirmation, open one.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun PlaylistScreen(viewModel: MusicViewModel, navController: NavHostController) {
    val localPlaylists by viewModel.localPlaylists.collectAsState(initial = emptyList())
    val onlinePlaylists by viewModel.onlinePlaylists.collectAsState(initial = emptyList())
    val selectedTab = remember { mutableStateOf(0) }
    val showCreateDialog = remember { mutableStateOf(false) }
    val playlistToDelete = remember { mutableStateOf<Playlist?>(null) }
    val playlists = if (selectedTab.value == 0) localPlaylists else onlinePlaylists
    Column(Modifier.fillMaxSize()) {
        TopAppBar(title = { Text("歌单") }, actions = { PlaylistScreenTopBarAction(showCreateDialog) })
        TabRow(selectedTabIndex = selectedTab.value, contentColor = AppleMusicRed) { PlaylistScreenTabs(selectedTab.value, selectedTab)() }
        if (playlists.isEmpty()) {
            Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Column(horizontalAlignment = Alignment.CenterHorizontally) {
                    Text("暂无歌单")
                    Button(
                        onClick = remember { PlaylistScreenShowCreateDialogFromEmpty(showCreateDialog) },
                        colors = ButtonDefaults.buttonColors(containerColor = AppleMusicRed)
                    ) { Text("创建歌单") }
                }
            }
        } else {
            LazyColumn(content = PlaylistListContent(playlists, { navController.navigate(NavRoutes.PLAYLIST_DETAIL.replace("{playlistId}", "${it.id}")) }, playlistToDelete))
        }
    }
    if (showCreateDialog.value) {
        CreatePlaylistDialog(onDismiss = { showCreateDialog.value = false }) { name, type ->
            viewModel.createPlaylist(name, type)
            showCreateDialog.value = false
        }
    }
    playlistToDelete.value?.let { playlist ->
        AlertDialog(
            onDismissRequest = DismissDeleteAction(playlistToDelete),
            title = { Text("删除歌单") },
            text = { Text("确定要删除「${playlist.name}」吗？") },
            confirmButton = {
                TextButton(onClick = ConfirmDeleteAction(viewModel::deletePlaylist, playlist, playlistToDelete)) { Text("删除", color = AppleMusicRed) }
            },
            dismissButton = { TextButton(onClick = DismissDeleteAction(playlistToDelete)) { Text("取消") } }
        )
    }
}

@Composable
fun CreatePlaylistDialog(onDismiss: () -> Unit, onCreate: (String, PlaylistType) -> Unit) {
    val name = remember { mutableStateOf("") }
    val type = remember { mutableStateOf(PlaylistType.LOCAL) }
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("新建歌单") },
        text = {
            Column {
                OutlinedTextField(name.value, CreatePlaylistDialogNameChange(name), label = { Text("歌单名称") }, singleLine = true)
                Row(Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    FilterChip(type.value == PlaylistType.LOCAL, CreatePlaylistDialogSetLocal(type), { Text("本地歌单") })
                    FilterChip(type.value == PlaylistType.ONLINE, CreatePlaylistDialogSetOnline(type), { Text("在线歌单") })
                }
            }
        },
        confirmButton = {
            TextButton(onClick = CreatePlaylistDialogConfirm(onCreate, name, type), enabled = name.value.isNotBlank()) { Text("创建") }
        },
        dismissButton = { TextButton(onClick = onDismiss) { Text("取消") } }
    )
}

@OptIn(ExperimentalFoundationApi::class)
@Composable
internal fun PlaylistItem(playlist: Playlist, onClick: () -> Unit, onLongClick: () -> Unit) {
    val isOnline = playlist.type == PlaylistType.ONLINE
    ListItem(
        headlineContent = { Text(playlist.name) },
        supportingContent = { Text(if (isOnline) "在线歌单" else "本地歌单") },
        leadingContent = { Icon(if (isOnline) Icons.Default.Cloud else Icons.AutoMirrored.Filled.QueueMusic, null, tint = AppleMusicRed) },
        modifier = Modifier.combinedClickable(onLongClick = onLongClick, onClick = onClick)
    )
}
