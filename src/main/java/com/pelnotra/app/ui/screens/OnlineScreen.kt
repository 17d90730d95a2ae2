/*
 * Shows online music only when the user is logged in and online features are enabled; otherwise it
 * shows a notice explaining which condition failed. OnlineContent puts everything into one
 * LazyColumn: platform chips, the search field with an aggregate switch, an optional error line, a
 * progress spinner, and then one of three views. Search results take precedence, then an opened
 * top list, then the index of top lists. Search, loading and the chosen platform live in
 * MusicViewModel. Which top list is open, and which song is being added or downloaded, are
 * remembered locally, and the last two drive the dialogs at the end of OnlineContent.
 */
package com.pelnotra.app.ui.screens

import android.widget.Toast
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyRow
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.selection.toggleable
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.PlaylistAdd
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.CloudOff
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.Leaderboard
import androidx.compose.material.icons.filled.Search
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Switch
import androidx.compose.material3.SwitchDefaults
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import com.pelnotra.app.data.api.TopListItem
import com.pelnotra.app.data.entity.MusicPlatform
import com.pelnotra.app.data.entity.OnlineSong
import com.pelnotra.app.ui.components.DownloadQualityDialog
import com.pelnotra.app.ui.theme.AppleMusicRed
import com.pelnotra.app.ui.viewmodel.MusicViewModel

/**
 * Online music, only while online features are on and the user is logged in: the platform chips,
 * a search (on the platform or aggregated over all), the platform's top lists and a top list's
 * songs; a song plays on a tap and can be added to an online playlist or downloaded.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun OnlineScreen(viewModel: MusicViewModel) {
    // Both flags are needed before any online content is composed.
    val isLoggedIn by viewModel.isLoggedIn.collectAsState()
    val onlineEnabled by viewModel.onlineEnabled.collectAsState()
    Scaffold(topBar = { TopAppBar(title = { Text("在线音乐") }) }) { padding ->
        if (!isLoggedIn || !onlineEnabled) {
            // Login is checked first, so when both conditions fail the login message is shown.
            Box(Modifier.fillMaxSize().padding(padding), contentAlignment = Alignment.Center) {
                Row(verticalAlignment = Alignment.CenterVertically) {
                    Icon(Icons.Default.CloudOff, null, tint = GrayText)
                    Text(if (!isLoggedIn) "请先登录以使用在线功能" else "在线功能已关闭，请在设置中启用", Modifier.padding(8.dp), color = GrayText)
                }
            }
        } else {
            // The Scaffold padding is passed in as a modifier, so the list starts below the top
            // bar.
            OnlineContent(viewModel, Modifier.padding(padding))
        }
    }
}

@Composable
private fun OnlineContent(viewModel: MusicViewModel, modifier: Modifier) {
    // The context is used only for the toast messages below.
    val context = LocalContext.current
    val query by viewModel.onlineSearchQuery.collectAsState()
    val results by viewModel.onlineSearchResults.collectAsState()
    val selectedPlatform by viewModel.selectedPlatform.collectAsState()
    val isSearching by viewModel.isOnlineSearching.collectAsState()
    val error by viewModel.onlineError.collectAsState()
    val topLists by viewModel.topLists.collectAsState()
    val topListSongs by viewModel.topListSongs.collectAsState()
    val isLoadingTopList by viewModel.isLoadingTopList.collectAsState()
    val useAggregate by viewModel.useAggregateSearch.collectAsState()
    // This is collected with an empty initial value, so the add dialog shows its empty hint until
    // the flow first emits.
    val onlinePlaylists by viewModel.onlinePlaylists.collectAsState(emptyList())
    // The top list whose songs are being viewed. When null, the index of top lists is shown.
    val openTopList = remember { mutableStateOf<TopListItem?>(null) }
    // When set, these open the add-to-playlist dialog and the download dialog. OnlineSongItem sets
    // them, and each dialog clears its own value on close.
    val addingSong = remember { mutableStateOf<OnlineSong?>(null) }
    val downloadingSong = remember { mutableStateOf<OnlineSong?>(null) }
    // Every MusicPlatform entry gets a chip, in declaration order.
    val platforms: Array<MusicPlatform> = MusicPlatform.entries.toTypedArray()

    // Keyed on Unit, this effect runs once each time the content enters composition. It loads top
    // lists only if none are loaded yet, so returning to the screen does not refetch them.
    LaunchedEffect(Unit) { if (topLists.isEmpty()) viewModel.loadTopLists() }

    LazyColumn(modifier.fillMaxSize()) {
        item {
            LazyRow(contentPadding = PaddingValues(horizontal = 16.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                // PlatformChipItem returns a function that is called with the item scope and index
                // for each chip.
                items(platforms.size) { index ->
                    PlatformChipItem(platforms, selectedPlatform) {
                        // The open top list is closed before the platform changes, so the screen
                        // falls back to the index instead of showing a list opened on the previous
                        // platform.
                        openTopList.value = null
                        viewModel.setSelectedPlatform(it)
                    }(this, index)
                }
            }
        }
        item {
            // The query text lives in the view model. Both the search icon and the keyboard's
            // search action call searchOnline.
            OutlinedTextField(
                value = query,
                onValueChange = viewModel::setOnlineSearchQuery,
                modifier = Modifier.fillMaxWidth().padding(horizontal = 16.dp),
                label = { Text("搜索歌曲、歌手") },
                singleLine = true,
                trailingIcon = { IconButton(onClick = viewModel::searchOnline) { Icon(Icons.Default.Search, "搜索") } },
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Search),
                keyboardActions = KeyboardActions(onSearch = { viewModel.searchOnline() })
            )
            // The whole row is toggleable and the Switch has no handler of its own, so a tap
            // anywhere toggles aggregate search once.
            Row(
                Modifier.toggleable(useAggregate, onValueChange = viewModel::setUseAggregateSearch).padding(horizontal = 16.dp),
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text("聚合搜索（全部平台）", Modifier.weight(1f))
                Switch(useAggregate, null, colors = SwitchDefaults.colors(checkedTrackColor = AppleMusicRed))
            }
        }
        // The error item exists only while an error message is set. Its close button clears the
        // message through the view model.
        error?.let { message ->
            item {
                ListItem(
                    headlineContent = { Text(message, color = MaterialTheme.colorScheme.error) },
                    trailingContent = { IconButton(onClick = viewModel::clearOnlineError) { Icon(Icons.Default.Close, "关闭错误") } }
                )
            }
        }
        // One spinner serves both a running search and a loading top list.
        if (isSearching || isLoadingTopList) {
            item { Box(Modifier.fillMaxWidth().padding(16.dp), contentAlignment = Alignment.Center) { CircularProgressIndicator(color = AppleMusicRed) } }
        }
        // The open top list is read once, so the when branches below see one consistent value.
        val list = openTopList.value
        // Non-empty search results always win. If a search returns results while a top list is
        // open, the results replace the list until they are empty again.
        when {
            results.isNotEmpty() -> {
                item { SectionHeader("搜索结果 (${results.size})") }
                items(results) { song -> OnlineSongItem(song, viewModel, addingSong, downloadingSong) }
            }
            // A back arrow in the header closes the list by clearing openTopList.
            list != null -> {
                item {
                    ListItem(
                        headlineContent = { Text(list.name, style = MaterialTheme.typography.titleMedium) },
                        leadingContent = { IconButton(onClick = { openTopList.value = null }) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回榜单") } }
                    )
                }
                // The songs shown are whatever loadTopListSongs last produced in topListSongs.
                items(topListSongs) { song -> OnlineSongItem(song, viewModel, addingSong, downloadingSong) }
            }
            else -> {
                item { SectionHeader("排行榜") }
                // Tapping an entry first marks it as open and then asks the view model for its
                // songs, so the header appears before the songs arrive.
                items(topLists) { topList ->
                    ListItem(
                        headlineContent = { Text(topList.name) },
                        modifier = Modifier.clickable {
                            openTopList.value = topList
                            viewModel.loadTopListSongs(topList.id)
                        },
                        supportingContent = topList.updateFrequency?.let { { Text(it) } },
                        leadingContent = { Icon(Icons.Default.Leaderboard, null, tint = AppleMusicRed) }
                    )
                }
            }
        }
        // Leaves 80dp of empty space after the last item.
        item { Spacer(Modifier.height(80.dp)) }
    }

    // Add-to-playlist dialog for the song picked in OnlineSongItem. Cancelling or dismissing
    // clears addingSong.
    addingSong.value?.let { song ->
        AlertDialog(
            onDismissRequest = { addingSong.value = null },
            title = { Text("添加到歌单") },
            text = {
                LazyColumn {
                    // The hint is shown only when there are no online playlists yet.
                    if (onlinePlaylists.isEmpty()) item { Text("还没有在线歌单，请先在歌单页创建") }
                    items(onlinePlaylists) { playlist ->
                        Text(playlist.name, Modifier.fillMaxWidth().clickable {
                            // The song is added, a toast names the playlist, and then the dialog
                            // closes. The toast follows the call directly.
                            viewModel.addOnlineSongToPlaylist(playlist.id, song)
                            Toast.makeText(context, "已添加到 ${playlist.name}", Toast.LENGTH_SHORT).show()
                            addingSong.value = null
                        }.padding(12.dp))
                    }
                }
            },
            confirmButton = { TextButton(onClick = { addingSong.value = null }) { Text("取消") } }
        )
    }
    // hasQuota is worked out each time this dialog composes, as remaining quota greater than zero.
    // When no quota is left, the dialog can show the daily-limit toast through onQuotaExceeded.
    downloadingSong.value?.let { song ->
        DownloadQualityDialog(
            song = song,
            onCheckAvailableQualities = viewModel::checkAvailableQualities,
            hasQuota = viewModel.downloadManager.getRemainingQuota() > 0,
            onDownload = { quality -> viewModel.downloadSong(song, quality) },
            onDismiss = { downloadingSong.value = null },
            onQuotaExceeded = { Toast.makeText(context, "今日下载次数已用完", Toast.LENGTH_SHORT).show() }
        )
    }
}

/** One online song: a tap plays it; its buttons add it to a playlist or download it. */
@Composable
private fun OnlineSongItem(
    song: OnlineSong,
    viewModel: MusicViewModel,
    addingSong: MutableState<OnlineSong?>,
    downloadingSong: MutableState<OnlineSong?>
) {
    // Tapping the row plays the song through playOnlineSong.
    ListItem(
        headlineContent = { Text(song.name) },
        modifier = Modifier.clickable { viewModel.playOnlineSong(song) },
        supportingContent = { Text(listOf(song.artist, song.album, song.platform).filter { it.isNotBlank() }.joinToString(" · ")) },
        trailingContent = {
            Row {
                // Both buttons only record the song. The dialogs in OnlineContent react to that
                // state.
                IconButton(onClick = { addingSong.value = song }) { Icon(Icons.AutoMirrored.Filled.PlaylistAdd, "添加 ${song.name} 到歌单") }
                IconButton(onClick = { downloadingSong.value = song }) { Icon(Icons.Default.Download, "下载 ${song.name}", tint = AppleMusicRed) }
            }
        }
    )
}
