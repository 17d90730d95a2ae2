/*
 * Lists the three library tabs: songs, albums and artists.
 */
package com.pelnotra.app.ui.screens

enum class LibraryTab {
    SONGS, ALBUMS, ARTISTS
}
