/*
 * Yields a song's id, typed as Any, from a Song argument.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Song

private object LibrarySongIdKey : (Song) -> Any {
    override fun invoke(song: Song): Any = song.id
}
