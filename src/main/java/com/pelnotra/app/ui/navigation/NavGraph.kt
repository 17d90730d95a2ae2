/*
 * Builds the NavHost that maps each route to its screen, starting at the library. Album and artist
 * details read a Long id from the route path. The playlist detail destination is added through a
 * helper that also gets the current song. Now playing and the equalizer get their own enter and
 * exit transitions. The current song is collected once here, so a change in playback recomposes
 * the graph.
 */
package com.pelnotra.app.ui.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Modifier
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.navArgument
import com.pelnotra.app.ui.screens.AlbumDetailScreen
import com.pelnotra.app.ui.screens.ArtistDetailScreen
import com.pelnotra.app.ui.screens.DownloadsScreen
import com.pelnotra.app.ui.screens.EqualizerScreen
import com.pelnotra.app.ui.screens.LibraryScreen
import com.pelnotra.app.ui.screens.NowPlayingScreen
import com.pelnotra.app.ui.screens.OnlineScreen
import com.pelnotra.app.ui.screens.PlaylistScreen
import com.pelnotra.app.ui.screens.SearchScreen
import com.pelnotra.app.ui.screens.SettingsScreen
import com.pelnotra.app.ui.viewmodel.MusicViewModel

/**
 * Every destination of the player, Library first.
 */
@Composable
fun NavGraph(navController: NavHostController, viewModel: MusicViewModel, modifier: Modifier = Modifier) {
    // Collected at graph level because the playlist detail route is built with it.
    val currentSong by viewModel.playerController.currentSong.collectAsState()
    NavHost(navController, startDestination = Screen.Library.route, modifier = modifier) {
        composable(Screen.Library.route) { LibraryScreen(viewModel, navController) }
        composable(NavRoutes.ALBUM_DETAIL, listOf(navArgument("albumId") { type = NavType.LongType })) {
            // NavType.LongType makes a path such as album_detail/42 arrive as the Long 42. The !!
            // relies on the route pattern declaring albumId.
            AlbumDetailScreen(viewModel, navController, it.arguments!!.getLong("albumId"))
        }
        composable(NavRoutes.ARTIST_DETAIL, listOf(navArgument("artistId") { type = NavType.LongType })) {
            ArtistDetailScreen(viewModel, navController, it.arguments!!.getLong("artistId"))
        }
        composable(Screen.Search.route) { SearchScreen(viewModel) }
        composable(Screen.Playlist.route) { PlaylistScreen(viewModel, navController) }
        // Registered through a NavGraphBuilder extension instead of a direct composable() call
        // like the other routes.
        playlistDetailRoute(viewModel, currentSong, navController)

        composable(Screen.NowPlaying.route, enterTransition = { NowPlayingEnterTransition(this) }, exitTransition = { NowPlayingExitTransition(this) }) {
            NowPlayingScreen(viewModel, navController)
        }
        composable(Screen.Equalizer.route, enterTransition = { EqualizerEnterTransition(this) }, exitTransition = { EqualizerExitTransition(this) }) {
            // Back from the equalizer goes through PopBackStackAction, the same builder the
            // downloads route uses.
            EqualizerScreen(viewModel.equalizerManager, PopBackStackAction(navController))
        }

        composable(Screen.Online.route) { OnlineScreen(viewModel) }
        composable(Screen.Settings.route) { SettingsScreen(viewModel, navController) }
        // AccountRouteContent returns a function of the composable scope and the back-stack entry,
        // which is called here with both.
        composable(Screen.Account.route) { AccountRouteContent(viewModel, navController)(this, it) }
        composable(Screen.Downloads.route) { DownloadsScreen(viewModel, PopBackStackAction(navController)) }
    }
}
