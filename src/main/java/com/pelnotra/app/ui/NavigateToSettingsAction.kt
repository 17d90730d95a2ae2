/*
 * Opens the Settings screen with Library kept beneath it when invoked.
 */
package com.pelnotra.app.ui

import androidx.navigation.NavHostController
import com.pelnotra.app.ui.navigation.Screen

class NavigateToSettingsAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Settings.route) {
            // Drops screens stacked above Library, leaving Library as the Back target from
            // Settings.
            popUpTo(Screen.Library.route)
            // Prevents a duplicate Settings entry when already on top.
            launchSingleTop = true
        }
    }
}
