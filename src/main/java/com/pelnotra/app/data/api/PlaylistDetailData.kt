/*
 * A non-null playlist song list, with playlist info that may be null.
 */
package com.pelnotra.app.data.api

data class PlaylistDetailData(
    val list: List<PlaylistSongItem>,
    val info: PlaylistInfo?
)
