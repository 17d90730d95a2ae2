package com.pelnotra.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Back action as a callable object, so it can be passed where a plain () -> Unit is expected.
 */
class PopBackStackAction(
    private val navController: NavHostController
) : () -> Unit {

    override fun invoke() {
        navController.popBackStack()
    }
}
