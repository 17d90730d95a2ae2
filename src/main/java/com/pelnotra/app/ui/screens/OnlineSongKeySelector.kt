/*
 * Builds an online song's key from its platform and online id, joined by an underscore.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.OnlinePlaylistSong

private object OnlineSongKeySelector : (OnlinePlaylistSong) -> Any {
    override fun invoke(song: OnlinePlaylistSong): Any = "${song.platform}_${song.onlineSongId}"
}
