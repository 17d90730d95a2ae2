/*
 * Builds the downloads page from two view model flows: the task queue and the download folder
 * path. The queue is split into active tasks (pending or downloading) and failed tasks, and the
 * folder is scanned for mp3 and flac files. All three lists go, with the cancel action, to the
 * lazy list content builder. The composables below draw a section title, a task row, an
 * empty-folder message, a file row and the bottom spacer. The top bar's action calls
 * clearCompletedDownloads on the view model.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.ArrowBack
import androidx.compose.material.icons.filled.AudioFile
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Download
import androidx.compose.material.icons.filled.ErrorOutline
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.ListItem
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.pelnotra.app.data.download.DownloadStatus
import com.pelnotra.app.data.download.DownloadTask
import com.pelnotra.app.ui.theme.AppleMusicRed
import com.pelnotra.app.ui.viewmodel.MusicViewModel
import java.io.File

/**
 * Downloads: the running and waiting tasks with their progress, the failed ones, and the audio
 * files already in the download folder.
 */
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun DownloadsScreen(viewModel: MusicViewModel, onBack: () -> Unit) {
    val downloadQueue by viewModel.downloadQueue.collectAsState()
    val downloadDir by viewModel.downloadDir.collectAsState()
    // Listed again whenever a task changes, so a finished download shows up at once.
    val downloadedFiles = remember(downloadQueue, downloadDir) {
        // listFiles returns null when the path is not a readable directory, and orEmpty turns that
        // into an empty list. The extension check is case-sensitive, so SONG.MP3 is skipped.
        // Results are sorted by file name.
        File(downloadDir).listFiles { file -> file.extension in setOf("mp3", "flac") }.orEmpty().sortedBy { it.name }
    }
    // Tasks with COMPLETED status are left out of both task lists, so a finished download appears
    // only as a file in the folder list.
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("下载管理") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.AutoMirrored.Filled.ArrowBack, "返回") } },
                actions = { TextButton(onClick = viewModel::clearCompletedDownloads) { Text("清除已完成", color = AppleMusicRed) } }
            )
        }
    ) { padding ->
        LazyColumn(
            Modifier.padding(padding),
            content = DownloadLazyListContent(
                downloadQueue.filter { it.status == DownloadStatus.PENDING || it.status == DownloadStatus.DOWNLOADING },
                downloadQueue.filter { it.status == DownloadStatus.FAILED },
                downloadedFiles,
                viewModel::cancelDownload,
                downloadDir
            )
        )
    }
}

@Composable
internal fun SectionHeader(title: String) {
    Text(title, Modifier.padding(16.dp, 12.dp), style = MaterialTheme.typography.titleSmall, color = AppleMusicRed)
}

@Composable
internal fun DownloadTaskItem(task: DownloadTask, onCancel: () -> Unit) {
    // Every task row, failed ones included, has the close button that calls onCancel. Its
    // description names the song, so screen readers can tell the buttons apart.
    ListItem(
        headlineContent = { Text("${task.song.name} - ${task.song.artist}") },
        supportingContent = {
            Column {
                Text(
                    when (task.status) {
                        // Pending and downloading rows also show the requested quality. A failed
                        // task shows its own error text when it has one, otherwise 下载失败.
                        DownloadStatus.PENDING -> "等待中 · ${task.quality}"
                        // progress is a fraction: 0.457 gives (45.7).toInt() = 45%, cut down
                        // rather than rounded.
                        DownloadStatus.DOWNLOADING -> "下载中 ${(task.progress * 100).toInt()}% · ${task.quality}"
                        DownloadStatus.COMPLETED -> "已完成"
                        DownloadStatus.FAILED -> task.errorMessage ?: "下载失败"
                    }
                )
                // The bar shows only while downloading. Its progress is passed as a lambda, so it
                // is read when the bar draws.
                if (task.status == DownloadStatus.DOWNLOADING) {
                    LinearProgressIndicator({ task.progress }, Modifier.fillMaxWidth().padding(top = 4.dp), color = AppleMusicRed)
                }
            }
        },
        leadingContent = {
            Icon(if (task.status == DownloadStatus.FAILED) Icons.Default.ErrorOutline else Icons.Default.Download, null, tint = AppleMusicRed)
        },
        trailingContent = { IconButton(onClick = onCancel) { Icon(Icons.Default.Close, "取消 ${task.song.name}") } }
    )
}

@Composable
internal fun EmptyDownloadsMessage(downloadDir: String) {
    // Shows the folder path, so the user can see where downloads are saved.
    Text("暂无下载的音乐\n下载目录: $downloadDir", Modifier.padding(16.dp), color = GrayText)
}

@Composable
internal fun DownloadedFileItem(file: File) {
    ListItem(
        headlineContent = { Text(file.nameWithoutExtension) },
        supportingContent = { Text("%.2f MB · %s".format(file.length() / 1048576.0, file.extension.uppercase())) },
        leadingContent = { Icon(Icons.Default.AudioFile, null, tint = AppleMusicRed) }
    )
}

/** Room for the mini player below the last row. */
@Composable
internal fun DownloadsFooter() {
    Spacer(Modifier.height(80.dp))
}
