/*
 * Click handler for one quality option: with quota it downloads that quality string and shows a
 * short toast, otherwise it calls onQuotaExceeded; both paths then call onDismiss.
 */
package com.pelnotra.app.ui.components

import android.content.Context
import android.widget.Toast

class QualityDownloadAction(
    private val hasQuota: Boolean,
    private val onDownload: (String) -> Unit,
    private val quality: String,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val onQuotaExceeded: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        if (hasQuota) {
            onDownload(quality)
            Toast.makeText(context, "已添加到下载中心", Toast.LENGTH_SHORT).show()
            onDismiss()
        } else {
            onQuotaExceeded()
            onDismiss()
        }
    }

}
