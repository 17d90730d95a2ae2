/*
 * Function object that writes each new name text into the shared name state, replacing the
 * previous value.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.runtime.MutableState

/** Name change: update name. */
internal class CreatePlaylistDialogNameChange(
    private val nameState: MutableState<String>,
) : (String) -> Unit {
    override fun invoke(it: String) {
        nameState.value = it
    }
}
