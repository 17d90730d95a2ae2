/*
 * Function object that sets the shared showCreateDialog flag to true when invoked.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.runtime.MutableState

/** Show create playlist dialog. */
internal class PlaylistScreenShowCreateDialog(
    private val showCreateDialog: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        showCreateDialog.value = true
    }
}
