/*
 * Sends the held controller to the Library screen when invoked.
 */
package com.pelnotra.app.ui

import androidx.navigation.NavHostController
import com.pelnotra.app.ui.navigation.Screen

class NavigateToLibraryAction(private val navController: NavHostController) : () -> Unit {
    override fun invoke() {
        navController.navigate(Screen.Library.route) {
            // Inclusive pop also drops the existing Library entry, so the new one replaces it.
            popUpTo(Screen.Library.route) { inclusive = true }
        }
    }
}
