/*
 * Function object that sets the shared showCreateDialog flag to true; calling it when already true
 * changes nothing.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.runtime.MutableState

/** Create button onClick: show create dialog. */
internal class PlaylistScreenShowCreateDialogFromEmpty(
    private val showCreateDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCreateDialog.value = true
    }
}
