/*
 * Opens the Playlist screen on top of Library when invoked.
 */
package com.pelnotra.app.ui

import androidx.navigation.NavHostController
import com.pelnotra.app.ui.navigation.Screen

class NavigateToPlaylistAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Playlist.route) {
            // Non-inclusive pop keeps Library but removes whatever screen was opened after it.
            popUpTo(Screen.Library.route)
            // Reuses the top Playlist entry rather than stacking a duplicate.
            launchSingleTop = true
        }
    }
}
