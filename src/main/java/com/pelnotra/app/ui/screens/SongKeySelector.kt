/*
 * Uses each song's id as its lazy-list key.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Song

internal object SongKeySelector : (Song) -> Any {
    override fun invoke(song: Song): Any = song.id
}
