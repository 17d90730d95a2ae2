/*
 * Click handler that binds one song and calls the play callback with it.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Song

internal class PlaySongAction(
    private val onPlaySong: (Song) -> Unit,
    private val song: Song
) : () -> Unit {
    override fun invoke() {
        onPlaySong(song)
    }
}
