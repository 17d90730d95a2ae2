package com.pelnotra.app.ui.screens

import androidx.compose.runtime.MutableState
import com.pelnotra.app.player.equalizer.EqualizerPreset

/**
 * The "Cancel" confirmation-dialog action: just dismisses the dialog.
 */
internal class CancelDeleteAction(
    private val presetToDelete: MutableState<EqualizerPreset?>,
) : () -> Unit {

	override fun invoke() {
		// Setting the shared state to null is what hides the dialog; no preset is touched.
		presetToDelete.value = null
	}
}
