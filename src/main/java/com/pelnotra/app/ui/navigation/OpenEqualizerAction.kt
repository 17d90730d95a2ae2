/*
 * Turns navigation to the equalizer route into a no-argument callback.
 */
package com.pelnotra.app.ui.navigation

import androidx.navigation.NavHostController

class OpenEqualizerAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // No single-top option is set, so each call pushes another equalizer entry.
        navController.navigate(Screen.Equalizer.route)
    }
}
