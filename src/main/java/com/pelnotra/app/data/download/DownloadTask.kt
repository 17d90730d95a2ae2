package com.pelnotra.app.data.download

import com.pelnotra.app.data.entity.OnlineSong

/**
 * 下载任务；progress 为 0f..1f，filePath 在完成后才有
 */
data class DownloadTask(
    val id: String,
    val song: OnlineSong,
    val quality: String,
    val status: DownloadStatus,
    val progress: Float,
    val filePath: String?,
    val errorMessage: String? = null
)
