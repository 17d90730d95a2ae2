/*
 * Moves the held controller to the Search screen when invoked.
 */
package com.pelnotra.app.ui

import androidx.navigation.NavHostController
import com.pelnotra.app.ui.navigation.Screen

class NavigateToSearchAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Search.route) {
            // Entries above Library are removed, so Back from Search returns to Library.
            popUpTo(Screen.Library.route)
            // Repeated taps while Search is shown add no new entry.
            launchSingleTop = true
        }
    }
}
