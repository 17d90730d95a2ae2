package com.pelnotra.app.ui.viewmodel

import com.pelnotra.app.data.entity.OnlineSong

/**
 * Download multiple songs with auto best quality.
 * Falls back to "320k" when checking qualities or downloading fails.
 */
internal class BatchDownloadAutoBestLambda(
    private val songs: List<OnlineSong>,
    private val viewModel: MusicViewModel
) {
    suspend fun run() {
        songs.forEach { song ->
            try {
                val availableQualities = viewModel.downloadManager.checkAvailableQualities(song)
                // The first listed quality is used; an empty list falls back to "320k".
                val bestQuality = availableQualities.firstOrNull()?.first ?: "320k"
                viewModel.downloadManager.download(song, bestQuality)
            } catch (e: Exception) {
                viewModel.downloadManager.download(song, "320k")
            }
        }
    }
}
