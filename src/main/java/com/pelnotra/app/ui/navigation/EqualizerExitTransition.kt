/*
 * Gives the equalizer destination its exit animation.
 */
package com.pelnotra.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.ExitTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeOut
import androidx.navigation.NavBackStackEntry

object EqualizerExitTransition {
    operator fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): ExitTransition {
        // Every call gives a 200-millisecond fade-out with tween's default easing, whatever
        // back-stack entries the scope is moving between.
        return fadeOut(animationSpec = tween(200))
    }
}
