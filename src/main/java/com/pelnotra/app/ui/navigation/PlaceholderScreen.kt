package com.pelnotra.app.ui.navigation

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier

/**
 * PLACEHOLDER, to be deleted: stands for a destination whose screen is written later (Library,
 * album and artist pages, Search, Playlist and its detail: issue 9; Online, Settings, Account,
 * Downloads: issue 10). Each use in NavGraph is replaced by the real screen.
 */
@Composable
internal fun PlaceholderScreen(route: String) {
    Box(Modifier.fillMaxSize(), contentAlignment = Alignment.Center) { Text(route) }
}
