/*
 * States of a download task: waiting, running, done or failed.
 */
package com.pelnotra.app.data.download

enum class DownloadStatus {
    PENDING,
    DOWNLOADING,
    COMPLETED,
    FAILED
}
