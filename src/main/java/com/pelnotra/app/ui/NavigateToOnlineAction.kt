/*
 * Opens the Online screen, sitting directly above Library, when invoked.
 */
package com.pelnotra.app.ui

import androidx.navigation.NavHostController
import com.pelnotra.app.ui.navigation.Screen

class NavigateToOnlineAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Online.route) {
            // Clears entries above Library first, so sibling screens don't pile up.
            popUpTo(Screen.Library.route)
            // Avoids pushing a second Online copy when it is already on top.
            launchSingleTop = true
        }
    }
}
