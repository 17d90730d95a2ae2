/*
 * Click handler that converts the stored playlist entry with toOnlineSong and passes the result to
 * the play callback.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.OnlinePlaylistSong
import com.pelnotra.app.data.entity.OnlineSong

private class PlayOnlineSongAction(
    private val onPlayOnlineSong: (OnlineSong) -> Unit,
    private val song: OnlinePlaylistSong
) : () -> Unit {
    override fun invoke() {
        onPlayOnlineSong(song.toOnlineSong())
    }
}
