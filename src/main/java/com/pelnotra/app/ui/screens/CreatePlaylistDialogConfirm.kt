/*
 * Function object that passes the dialog's current name and type to onCreate when confirmed.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.runtime.MutableState
import com.pelnotra.app.data.entity.PlaylistType

/** Confirm: invoke onCreate with (name, type). */
internal class CreatePlaylistDialogConfirm(
    private val onCreate: (String, PlaylistType) -> Unit,
    private val nameState: MutableState<String>,
    private val typeState: MutableState<PlaylistType>,
) : () -> Unit {
    /**
     * Both values are read at call time, not at construction.
     */
    override fun invoke() {
        onCreate(nameState.value, typeState.value)
    }
}
