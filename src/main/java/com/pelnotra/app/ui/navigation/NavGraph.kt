package com.pelnotra.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import com.pelnotra.app.ui.screens.DownloadsScreen
import com.pelnotra.app.ui.screens.EqualizerScreen
import com.pelnotra.app.ui.screens.NowPlayingScreen
import com.pelnotra.app.ui.screens.OnlineScreen
import com.pelnotra.app.ui.screens.SettingsScreen
import com.pelnotra.app.ui.viewmodel.MusicViewModel

/**
 * Every destination of the player, Library first.
 */
@Composable
fun NavGraph(navController: NavHostController, viewModel: MusicViewModel, modifier: Modifier = Modifier) {
    NavHost(navController, startDestination = Screen.Library.route, modifier = modifier) {
        // Issue 9 replaces these placeholders with the real screens.
        composable(Screen.Library.route) { PlaceholderScreen(Screen.Library.route) }
        composable(NavRoutes.ALBUM_DETAIL) { PlaceholderScreen(NavRoutes.ALBUM_DETAIL) }
        composable(NavRoutes.ARTIST_DETAIL) { PlaceholderScreen(NavRoutes.ARTIST_DETAIL) }
        composable(Screen.Search.route) { PlaceholderScreen(Screen.Search.route) }
        composable(Screen.Playlist.route) { PlaceholderScreen(Screen.Playlist.route) }
        composable(NavRoutes.PLAYLIST_DETAIL) { PlaceholderScreen(NavRoutes.PLAYLIST_DETAIL) }

        composable(Screen.NowPlaying.route, enterTransition = { NavGraph5Enter14(this) }, exitTransition = { NavGraph5Exit15(this) }) {
            NowPlayingScreen(viewModel, navController)
        }
        composable(Screen.Equalizer.route, enterTransition = { NavGraph5Enter16(this) }, exitTransition = { NavGraph5Exit17(this) }) {
            EqualizerScreen(viewModel.equalizerManager, NavGraph5PopBack(navController))
        }

        composable(Screen.Online.route) { OnlineScreen(viewModel) }
        composable(Screen.Settings.route) { SettingsScreen(viewModel, navController) }
        composable(Screen.Account.route) { NavGraph5Content13(viewModel, navController)(this, it) }
        composable(Screen.Downloads.route) { DownloadsScreen(viewModel, NavGraph5PopBack(navController)) }
    }
}
