package com.pelnotra.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Top bar action: IconButton that opens the create playlist dialog. */
internal class PlaylistScreenTopBarAction(
    private val showCreateDialogDelegate: MutableState<Boolean>,
) : @Composable RowScope.() -> Unit {
    /**
     * Receiver scope is unused; the button just opens the create dialog.
     */
    @Composable
    override fun invoke(topAppBarScope: RowScope) {
        // remember keeps one click handler across recompositions, bound to the first state passed
        // in.
        IconButton(
            onClick = remember { PlaylistScreenShowCreateDialog(showCreateDialogDelegate) },
            content = ComposableSingletonsPlaylistScreenKt.lambda2,
        )
    }
}
