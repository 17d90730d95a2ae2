package com.pelnotra.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Back action as a callable object, so it can be passed where a plain () -> Unit is expected; it pops
 * the top destination, and with an empty stack the call simply returns false.
 */
class PopBackStackAction(
    private val navController: NavHostController
) : () -> Unit {

    override fun invoke() {
        navController.popBackStack()
    }
}
