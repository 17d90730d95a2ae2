/*
 * When invoked, writes its bound song into the shared songToAdd state holder, replacing any
 * earlier value.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.runtime.MutableState
import com.pelnotra.app.data.entity.Song

internal class LibrarySongAddAction(private val song: Song, private val songToAdd: MutableState<Song?>) : () -> Unit {
    override fun invoke() { songToAdd.value = song }
}
