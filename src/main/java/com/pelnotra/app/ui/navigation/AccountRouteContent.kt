/*
 * Shows the account destination by collecting eight view-model state flows and passing their
 * current values, together with action callbacks, into AccountScreen. Because the flows are read
 * through collectAsState, each new emission recomposes this content with fresh values. Login,
 * register, logout, backup, restore and error-clearing actions go straight to matching view-model
 * methods. Back is the only action that goes to the navigation controller instead.
 */
package com.pelnotra.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import com.pelnotra.app.ui.screens.AccountScreen
import com.pelnotra.app.ui.viewmodel.MusicViewModel

/**
 * Content of the account destination: collects the account state from the view model
 * and wires the account screen actions.
 */
class AccountRouteContent(
    private val viewModel: MusicViewModel,
    private val navController: NavHostController
) {
    /**
     * Takes the animated scope and back-stack entry of the destination, but builds the screen only
     * from view-model state.
     */
    @Composable
    operator fun invoke(scope: androidx.compose.animation.AnimatedContentScope, entry: androidx.navigation.NavBackStackEntry) {
                // collectAsState without an initial value needs a StateFlow and starts from its
                // current value, so the first frame never waits for an emission.
                val isLoggedIn by viewModel.isLoggedIn.collectAsState()
        val currentUser by viewModel.currentUser.collectAsState()
        val syncStatus by viewModel.syncStatus.collectAsState()
        val totalListenTime by viewModel.totalListenTime.collectAsState()
        val songsPlayed by viewModel.songsPlayed.collectAsState()
        val launchCount by viewModel.launchCount.collectAsState()
        val accountLoading by viewModel.accountLoading.collectAsState()
        val accountError by viewModel.accountError.collectAsState()

                        // Callbacks return nothing to the screen, so results show up only as later
                        // emissions. onBack drops popBackStack's Boolean, which is false when
                        // nothing is popped.
                        AccountScreen(
                            isLoggedIn = isLoggedIn,
                            user = currentUser,
                            syncStatus = syncStatus,
                            totalListenTime = totalListenTime,
                            songsPlayed = songsPlayed,
                            launchCount = launchCount,
                            isLoading = accountLoading,
                            error = accountError,
                            onLogin = { username: String, pass: String -> viewModel.login(username, pass) },
                            onRegister = { username: String, email: String, pass: String -> viewModel.register(username, email, pass) },
                            onLogout = { viewModel.logout() },
                            onSyncUp = { viewModel.backupData() },
                            onSyncDown = { viewModel.restoreData() },
                            onClearError = { viewModel.clearAccountError() },
                            onBack = { navController.popBackStack() }
                        )
    }
}
