/*
 * Content-type selector that returns null for every song, so all rows share one type.
 */
package com.pelnotra.app.ui.screens

import com.pelnotra.app.data.entity.Song

internal object NullContentType : (Song) -> Nothing? {
    override fun invoke(song: Song): Nothing? = null
}
