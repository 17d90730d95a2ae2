/*
 * Adds one lazy-list row per entry of availableQualities to the given scope, each drawn by
 * BatchQualityItemContent with the songs and callbacks passed through unchanged. Content type
 * comes from QualityItemContentTypeLambda wrapping QualityItemNoContentType, so every index yields
 * null.
 */
package com.pelnotra.app.ui.components

import android.content.Context
import androidx.compose.foundation.lazy.LazyListScope
import com.pelnotra.app.data.entity.OnlineSong

class BatchQualityItemsBuilder(
    private val availableQualities: List<Pair<String, String>>,
    private val onDownloadUniform: (String) -> Unit,
    private val context: Context,
    private val songs: List<OnlineSong>,
    private val onDismiss: () -> Unit,
) : Function1<LazyListScope, Unit> {

    override fun invoke(listScope: LazyListScope) {
        // With key null, Compose keys rows by position, so reordering availableQualities shifts
        // per-row state with the index.
        listScope.items(
            count = availableQualities.size,
            key = null,
            contentType = QualityItemContentTypeLambda(
                QualityItemNoContentType,
                availableQualities
            ),
            itemContent = { index ->
                BatchQualityItemContent(
                    availableQualities = availableQualities,
                    onDownloadUniform = onDownloadUniform,
                    context = context,
                    songs = songs,
                    onDismiss = onDismiss,
                    index = index
                )
            }
        )
    }

}
