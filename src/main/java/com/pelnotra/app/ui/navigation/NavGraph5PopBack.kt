package com.pelnotra.app.ui.navigation

import androidx.navigation.NavHostController

/**
 * Back action that pops the top destination; with an empty stack the call simply returns false.
 */
class NavGraph5PopBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
