/*
 * Hosts the app's Compose UI. The activity collects the theme mode from its view model and wraps
 * MainScreen in that theme. MainScreen keeps one NavController, and its current route drives both
 * which bottom tab is selected and whether the bottom bar and mini player are shown; on the Now
 * playing and equalizer routes both slide out. The NavGraph fills the scaffold's content area with
 * the mini player laid over it at the bottom end. Tab clicks and the mini player's tap both go
 * through navigate actions built from that same controller.
 */
package com.pelnotra.app.ui

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.animation.slideInVertically
import androidx.compose.animation.slideOutVertically
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.automirrored.filled.QueueMusic
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.filled.Settings
import androidx.compose.material3.Icon
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import com.pelnotra.app.ui.components.MiniPlayer
import com.pelnotra.app.ui.navigation.NavGraph
import com.pelnotra.app.ui.navigation.Screen
import com.pelnotra.app.ui.theme.MusicPlayerTheme
import com.pelnotra.app.ui.viewmodel.MusicViewModel

/**
 * The Compose player's activity.
 */
class MainActivity : ComponentActivity() {
    /**
     * viewModels() scopes the view model to this activity, so it survives configuration changes
     * and the same instance is recomposed.
     */
    val viewModel: MusicViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent {
            // Collected as state, so a change of theme mode recomposes the whole tree under the
            // new theme.
            val themeMode by viewModel.themeMode.collectAsState()
            MusicPlayerTheme(themeMode) { MainScreen(viewModel) }
        }
    }
}

/**
 * The five tabs in the bottom bar, the destinations above them and the mini player over those;
 * Now playing and the equalizer take the whole screen.
 */
@Composable
fun MainScreen(viewModel: MusicViewModel) {
    val navController = rememberNavController()
    // Null before any destination is on the back stack; then no tab is selected and the bars stay
    // visible.
    val route = navController.currentBackStackEntryAsState().value?.destination?.route
    // Only these two routes hide the bottom bar and mini player; any other route, null included,
    // shows them.
    val fullScreen = route == Screen.NowPlaying.route || route == Screen.Equalizer.route
    // Each entry pairs a screen, its label and its icon with its click action. The list order is
    // the order of the tabs in the bar, and a tab is selected when its screen's route equals the
    // current route.
    val tabs = listOf(
        Triple(Screen.Library, "音乐库", Icons.Default.LibraryMusic) to NavigateToLibraryAction(navController),
        Triple(Screen.Search, "搜索", Icons.Default.Search) to NavigateToSearchAction(navController),
        Triple(Screen.Online, "在线", Icons.Default.Cloud) to NavigateToOnlineAction(navController),
        Triple(Screen.Playlist, "歌单", Icons.AutoMirrored.Filled.QueueMusic) to NavigateToPlaylistAction(navController),
        Triple(Screen.Settings, "设置", Icons.Default.Settings) to NavigateToSettingsAction(navController)
    )
    // The content padding the Scaffold gives keeps the NavGraph clear of the bottom bar.
    Scaffold(
        bottomBar = {
            AnimatedVisibility(!fullScreen, enter = slideInVertically(initialOffsetY = BottomBarEnterOffset), exit = slideOutVertically(targetOffsetY = BottomBarExitOffset)) {
                NavigationBar {
                    tabs.forEach { (tab, navigate) ->
                        NavigationBarItem(
                            selected = route == tab.first.route,
                            onClick = navigate,
                            icon = { Icon(tab.third, null) },
                            label = { Text(tab.second) }
                        )
                    }
                }
            }
        }
    ) { padding ->
        Box(Modifier.padding(padding)) {
            // Drawn first, so the mini player below is laid over the destination rather than
            // beside it.
            NavGraph(navController, viewModel)
            AnimatedVisibility(
                !fullScreen,
                Modifier.align(Alignment.BottomEnd),
                enter = slideInVertically(initialOffsetY = MiniPlayerEnterOffset) + fadeIn(),
                exit = slideOutVertically(targetOffsetY = MiniPlayerExitOffset) + fadeOut()
            ) {
                MiniPlayer(viewModel.playerController, NavigateToNowPlayingAction(navController))
            }
        }
    }
}
