/*
 * Builds the now-playing screen from the player controller and view model flows, collected as
 * state. The controller supplies the current local or online song, the play state, the sleep-timer
 * countdown, the queues and the current index. The view model supplies the lyrics and the
 * highlighted lyric line. Buttons either call controller methods directly or use action objects
 * built from the view model or the NavHostController. Two local flags open QueueDialog and
 * SleepTimerDialog, which are composed after the Scaffold. QueueDialog chooses between the local
 * and online queue and pairs that choice with the matching play-at-index action.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.itemsIndexed
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Equalizer
import androidx.compose.material.icons.filled.Pause
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.SkipNext
import androidx.compose.material.icons.filled.SkipPrevious
import androidx.compose.material.icons.filled.Timer
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.navigation.NavHostController
import com.pelnotra.app.ui.SkipToNextAction
import com.pelnotra.app.ui.SkipToPreviousAction
import com.pelnotra.app.ui.components.LyricsView
import com.pelnotra.app.ui.components.SleepTimerDialog
import com.pelnotra.app.ui.navigation.CancelSleepTimerAction
import com.pelnotra.app.ui.navigation.ClearQueueAction
import com.pelnotra.app.ui.navigation.OpenEqualizerAction
import com.pelnotra.app.ui.navigation.PlayAtIndexAction
import com.pelnotra.app.ui.navigation.PlayOnlineAtIndexAction
import com.pelnotra.app.ui.navigation.PopBackStackAction
import com.pelnotra.app.ui.navigation.SetSleepTimerAction
import com.pelnotra.app.ui.viewmodel.MusicViewModel

/**
 * Now playing: the current song, its lyrics following the position, play/pause and skip, the
 * queue, the sleep timer and the way to the equalizer.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun NowPlayingScreen(viewModel: MusicViewModel, navController: NavHostController) {
    // A local name for the controller, which holds most of the playback state read below.
    val controller = viewModel.playerController
    val currentSong by controller.currentSong.collectAsState()
    // Used only as a fallback when no local song is current.
    val currentOnlineSong by controller.currentOnlineSong.collectAsState()
    val isPlaying by controller.isPlaying.collectAsState()
    val lyrics by viewModel.lyrics.collectAsState()
    val currentLyricIndex by viewModel.currentLyricIndex.collectAsState()
    val sleepTimerRemaining by controller.sleepTimerRemaining.collectAsState()
    // The two flags are plain remembered booleans. The top-bar buttons set them to true, and each
    // dialog's onDismiss sets its flag back to false.
    var showQueue by remember { mutableStateOf(false) }
    var showSleepTimer by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("正在播放") },
                navigationIcon = { IconButton(onClick = PopBackStackAction(navController)) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
                actions = {
                    IconButton(onClick = { showSleepTimer = true }) { Icon(Icons.Default.Timer, "定时关闭") }
                    IconButton(onClick = OpenEqualizerAction(navController)) { Icon(Icons.Default.Equalizer, "均衡器") }
                    IconButton(onClick = { showQueue = true }) { Icon(Icons.AutoMirrored.Filled.QueueMusic, "播放队列") }
                }
            )
        }
    ) { padding ->
        Column(Modifier.padding(padding).fillMaxSize(), horizontalAlignment = Alignment.CenterHorizontally) {
            // The title falls back in order. A local song's title wins, then an online song's
            // name, then the placeholder. With only an online song playing, its name is shown.
            Text(
                currentSong?.title ?: currentOnlineSong?.name ?: "未在播放",
                style = MaterialTheme.typography.titleLarge,
                fontWeight = FontWeight.Bold,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )
            // The artist falls back the same way, and is an empty string when nothing is playing.
            Text(currentSong?.artist ?: currentOnlineSong?.artist ?: "", color = MaterialTheme.colorScheme.onSurfaceVariant)
            // weight(1f) gives the lyrics all the height left between the title texts and the
            // controls. Tapping a line seeks through controller::seekTo.
            LyricsView(
                lyrics = lyrics,
                currentIndex = currentLyricIndex,
                modifier = Modifier.weight(1f),
                highlightColor = MaterialTheme.colorScheme.primary,
                onSeekToLyric = controller::seekTo
            )
            // The three controls are spaced evenly and centred vertically. The play button is
            // larger than the skip buttons.
            Row(Modifier.fillMaxWidth().padding(16.dp), horizontalArrangement = Arrangement.SpaceEvenly, verticalAlignment = Alignment.CenterVertically) {
                IconButton(onClick = SkipToPreviousAction(viewModel)) { Icon(Icons.Default.SkipPrevious, "上一首") }
                // The icon and its description both switch on isPlaying, so they always show the
                // action a tap will perform.
                IconButton(onClick = controller::togglePlayPause, modifier = Modifier.size(64.dp)) {
                    Icon(if (isPlaying) Icons.Default.Pause else Icons.Default.PlayArrow, if (isPlaying) "暂停" else "播放", Modifier.size(48.dp))
                }
                IconButton(onClick = SkipToNextAction(viewModel)) { Icon(Icons.Default.SkipNext, "下一首") }
            }
        }
    }

    // The dialogs are composed outside the Scaffold, on top of the screen, only while their flags
    // are set.
    if (showQueue) {
        QueueDialog(viewModel, onDismiss = { showQueue = false })
    }
    if (showSleepTimer) {
        // The remaining time comes from the controller's countdown flow, so the dialog shows the
        // live value. Setting and cancelling the timer go through view model actions.
        SleepTimerDialog(
            remainingMs = sleepTimerRemaining,
            onSetTimer = SetSleepTimerAction(viewModel),
            onCancelTimer = CancelSleepTimerAction(viewModel),
            onDismiss = { showSleepTimer = false }
        )
    }
}

/**
 * The queue (local or online, whichever is playing): a tap plays that entry; clear empties it.
 */
@Composable
private fun QueueDialog(viewModel: MusicViewModel, onDismiss: () -> Unit) {
    val controller = viewModel.playerController
    val playlist by controller.playlist.collectAsState()
    val onlinePlaylist by controller.onlinePlaylist.collectAsState()
    val currentIndex by controller.currentIndex.collectAsState()
    // Whenever the local queue has any entry it is shown. The online queue is shown only when the
    // local one is empty.
    val online = playlist.isEmpty()
    // Each entry reads "title - artist", or "name - artist" for online songs.
    val titles = if (online) onlinePlaylist.map { "${it.name} - ${it.artist}" } else playlist.map { "${it.title} - ${it.artist}" }
    // The play action matches the list being shown, so an index tapped in the dialog is played
    // from that same queue.
    val playAt = if (online) PlayOnlineAtIndexAction(viewModel) else PlayAtIndexAction(viewModel)
    AlertDialog(
        onDismissRequest = onDismiss,
        title = { Text("播放队列 (${titles.size})") },
        text = {
            LazyColumn(Modifier.heightIn(max = 240.dp)) {
                itemsIndexed(titles) { index, title ->
                    Text(
                        title,
                        Modifier.fillMaxWidth().clickable { playAt(index) }.padding(vertical = 10.dp),
                        color = if (index == currentIndex) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.onSurface,
                        maxLines = 1,
                        overflow = TextOverflow.Ellipsis
                    )
                }
            }
        },
        confirmButton = { TextButton(onClick = ClearQueueAction(viewModel)) { Text("清空队列") } },
        dismissButton = { TextButton(onClick = onDismiss) { Text("关闭") } }
    )
}
