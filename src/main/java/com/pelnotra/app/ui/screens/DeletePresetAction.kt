package com.pelnotra.app.ui.screens

import androidx.compose.runtime.MutableState
import com.pelnotra.app.player.equalizer.EqualizerPreset

/**
 * The "Delete" confirmation-dialog action: deletes the preset, then dismisses
 * the dialog.
 */
internal class DeletePresetAction(
    private val onDeletePreset: (String) -> Unit,
    private val preset: EqualizerPreset,
    private val presetToDelete: MutableState<EqualizerPreset?>,
) : () -> Unit {

	override fun invoke() {
		// The preset is deleted before the dialog state is cleared; the dialog closes even if
		// deletion has no visible effect.
		onDeletePreset(preset.id)
		presetToDelete.value = null
	}
}
