/*
 * Handles one download tap in a song-by-song flow. It queues the current song at the chosen
 * quality, bumps the shared downloaded count and shows a confirmation toast, then either advances
 * the shared index or dismisses after the last song.
 */
package com.pelnotra.app.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import com.pelnotra.app.data.entity.OnlineSong

internal class PerSongDownloadAction(
    private val onDownload: (OnlineSong, String) -> Unit,
    private val currentSong: OnlineSong,
    private val quality: String,
    private val context: Context,
    private val songs: List<OnlineSong>,
    private val onDismiss: () -> Unit,
    private val downloadedCount: MutableState<Int>,
    private val currentIndex: MutableState<Int>
) : () -> Unit {
    override fun invoke() {
        onDownload(currentSong, quality)
        downloadedCount.value++
        Toast.makeText(
            context,
            "已添加到下载中心",
            Toast.LENGTH_SHORT
        ).show()

        // 如果不是最后一首，自动切换到下一首
        if (currentIndex.value < songs.size - 1) {
            // For example, with 3 songs, index 0 or 1 moves on, while index 2 dismisses.
            currentIndex.value++
        } else {
            onDismiss()
        }
    }
}
