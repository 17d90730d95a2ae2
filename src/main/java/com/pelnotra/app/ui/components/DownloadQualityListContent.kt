/*
 * Fills a lazy list with one QualityOptionItem per (quality, description) pair, and a tap either
 * downloads that quality or reports that the quota is used up. An instance is passed where a
 * LazyListScope builder lambda is expected.
 */
package com.pelnotra.app.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.items

internal class DownloadQualityListContent(
    private val availableQualities: List<Pair<String, String>>,
    private val hasQuota: Boolean,
    private val onDownload: (String) -> Unit,
    private val context: Context,
    private val onDismiss: () -> Unit,
    private val onQuotaExceeded: () -> Unit
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        scope.items(
            items = availableQualities
        ) { (quality, description) ->
            QualityOptionItem(
                quality = quality,
                description = description,
                onClick = {
                    if (hasQuota) {
                        onDownload(quality)
                        Toast.makeText(
                            context,
                            "已添加到下载中心",
                            Toast.LENGTH_SHORT
                        ).show()
                        // The order is download, then toast, then onDismiss, so the confirmation
                        // is shown as the caller closes the list.
                        onDismiss()
                    } else {
                        // Without quota nothing is downloaded or dismissed, and only the quota
                        // callback runs.
                        onQuotaExceeded()
                    }
                }
            )
        }
    }
}
