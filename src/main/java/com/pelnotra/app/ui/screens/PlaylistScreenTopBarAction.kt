/*
 * Top bar IconButton with an add icon; its click sets showCreateDialog to true through
 * PlaylistScreenShowCreateDialog.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Top bar action: IconButton that opens the create playlist dialog. */
@Composable
internal fun RowScope.PlaylistScreenTopBarAction(showCreateDialog: MutableState<Boolean>) {
        // remember keeps one handler across recompositions, bound to the MutableState passed
        // first; a different state object passed later is not used.
        IconButton(
            onClick = remember { PlaylistScreenShowCreateDialog(showCreateDialog) },
        ) { Icon(Icons.Default.Add, contentDescription = "新建歌单") }
}
