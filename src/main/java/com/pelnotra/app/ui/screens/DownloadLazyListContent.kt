/*
 * Acts as a function over LazyListScope whose constructor captures the lists and callback, so
 * invoke only emits rows in a fixed order: downloading, failed, downloaded files, then footer.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items
import com.pelnotra.app.data.download.DownloadTask
import java.io.File

// Content of the download screen's list: active and failed downloads, then the downloaded files.
internal class DownloadLazyListContent(
    private val downloadingTasks: List<DownloadTask>,
    private val failedTasks: List<DownloadTask>,
    private val downloadedFiles: List<File>,
    private val onCancelDownload: (String) -> Unit,
    private val downloadDir: String,
) : (LazyListScope) -> Unit {
    /**
     * Empty task lists add neither header nor rows, so those sections vanish entirely.
     */
    override fun invoke(lazyColumn: LazyListScope) {
        if (downloadingTasks.isNotEmpty()) {
            lazyColumn.item { SectionHeader(title = "Downloading (${downloadingTasks.size})") }
            // Compose rejects duplicate keys within one lazy list, so task ids must stay unique
            // across both task lists.
            lazyColumn.items(
                downloadingTasks,
                key = DownloadTask::id,
            ) { task ->
                DownloadTaskItem(task = task, onCancel = { onCancelDownload(task.id) })
            }
        }

        if (failedTasks.isNotEmpty()) {
            lazyColumn.item { SectionHeader(title = "Failed (${failedTasks.size})") }
            lazyColumn.items(
                failedTasks,
                key = DownloadTask::id,
            ) { task ->
                DownloadTaskItem(
                    task = task,
                    onCancel = { onCancelDownload(task.id) },
                )
            }
        }

        // This header is always emitted, so an empty library shows "Downloaded Music (0)" above
        // the empty message.
        lazyColumn.item { SectionHeader(title = "Downloaded Music (${downloadedFiles.size})") }

        if (downloadedFiles.isEmpty()) {
            lazyColumn.item { EmptyDownloadsMessage(downloadDir = downloadDir) }
        } else {
            lazyColumn.items(
                downloadedFiles,
                key = File::getAbsolutePath,
            ) { file -> DownloadedFileItem(file) }
        }

        // Appended last, after whichever branch ran.
        lazyColumn.item { DownloadsFooter() }
    }
}
