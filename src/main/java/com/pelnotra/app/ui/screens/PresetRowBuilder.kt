/*
 * Fills a LazyListScope with the row's items when invoked as its content lambda. Preset items are
 * built by position, and each receives the selection callback and the caller-owned presetToDelete
 * state it may set. The final item receives showSaveDialog, so dialogs are driven through state
 * the caller holds.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.runtime.MutableState
import com.pelnotra.app.player.equalizer.EqualizerPreset

/**
 * Item builder that populates the preset LazyRow: one item per preset,
 * followed by a trailing item that opens the save dialog.
 */
internal class PresetRowBuilder(
    private val presets: List<EqualizerPreset>,
    private val currentPresetId: String,
    private val onPresetSelect: (EqualizerPreset) -> Unit,
    private val presetToDelete: MutableState<EqualizerPreset?>,
    private val showSaveDialog: MutableState<Boolean>,
) : (LazyListScope) -> Unit {

    override fun invoke(scope: LazyListScope) {
        // With key null, Compose keys items by position, so item state follows the index rather
        // than a particular preset.
        scope.items(
            count = presets.size,
            key = null,
            contentType = PresetItemContentTypeProvider(PresetItemContentType, presets),
            itemContent = { index ->
                PresetItemContent(
                    presets = presets,
                    currentPresetId = currentPresetId,
                    onPresetSelect = onPresetSelect,
                    presetToDelete = presetToDelete,
                    index = index,
                )
            },
        )
        // Added after the presets, so it stays last; with an empty list it is the only item.
        scope.item(
            content = { SaveDialogItemContent(showSaveDialog) },
        )
    }
}
