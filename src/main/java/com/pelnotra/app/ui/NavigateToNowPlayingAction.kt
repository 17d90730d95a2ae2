/*
 * Zero-argument callback that opens the now-playing screen through the held navigation controller.
 */
package com.pelnotra.app.ui

import androidx.navigation.NavHostController

import com.pelnotra.app.ui.navigation.Screen

internal class NavigateToNowPlayingAction(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        // Single-top options keep repeated taps from stacking duplicate copies.
        navController.navigate(Screen.NowPlaying.route, SingleTopOptions)
    }
}
