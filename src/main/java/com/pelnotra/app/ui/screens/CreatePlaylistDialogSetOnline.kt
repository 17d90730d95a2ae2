/*
 * Function object that sets the shared type state to ONLINE when invoked.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.runtime.MutableState
import com.pelnotra.app.data.entity.PlaylistType

/** Select Online. */
internal class CreatePlaylistDialogSetOnline(
    private val typeState: MutableState<PlaylistType>,
) : () -> Unit {
    override fun invoke() {
        // Overwrites any earlier choice; repeated calls leave it unchanged.
        typeState.value = PlaylistType.ONLINE
    }
}
