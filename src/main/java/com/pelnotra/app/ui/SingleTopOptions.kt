package com.pelnotra.app.ui

import androidx.navigation.NavOptionsBuilder

// Navigation options that keep a single copy of the destination on top of the back stack
internal object SingleTopOptions : (NavOptionsBuilder) -> Unit {
    override fun invoke(builder: NavOptionsBuilder) {
        // Navigating to the destination already on top reuses it instead of pushing another copy.
        builder.launchSingleTop = true
    }
}
