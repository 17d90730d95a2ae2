/*
 * Click handler that removes one online song by passing its online id and then its platform.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.OnlinePlaylistSong

private class RemoveOnlineSongAction(
    private val onRemoveOnlineSong: (String, String) -> Unit,
    private val song: OnlinePlaylistSong
) : () -> Unit {
    override fun invoke() {
        onRemoveOnlineSong(song.onlineSongId, song.platform)
    }
}
