/*
 * Gives the now-playing destination its enter animation.
 */
package com.pelnotra.app.ui.navigation

import androidx.compose.animation.AnimatedContentTransitionScope
import androidx.compose.animation.EnterTransition
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.navigation.NavBackStackEntry

object NowPlayingEnterTransition {
    operator fun invoke(scope: AnimatedContentTransitionScope<NavBackStackEntry>): EnterTransition {
        // Every call gives a 200-millisecond fade-in with tween's default easing, whatever
        // back-stack entries the scope is moving between.
        return fadeIn(animationSpec = tween(200))
    }
}
