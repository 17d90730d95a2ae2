package com.pelnotra.app.ui.screens

import androidx.compose.runtime.MutableState

/**
 * The "Save" confirm action of [SavePresetDialog]: passes the entered preset
 * name on.
 */
internal class SavePresetAction(
    private val onSave: (String) -> Unit,
    private val presetName: MutableState<String>,
) : Function0<Unit> {

	override fun invoke() {
		// The name is passed as entered, blank or not; this action does not trim or validate it.
		onSave(presetName.value)
	}
}
