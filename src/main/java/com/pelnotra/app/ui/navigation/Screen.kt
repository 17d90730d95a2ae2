package com.pelnotra.app.ui.navigation

/**
 * The destinations of the player's NavHost, each under its route.
 */
sealed class Screen(val route: String) {
    /**
     * Routes must stay unique within the NavHost. Routes that carry arguments are kept in
     * NavRoutes instead.
     */
    object Library : Screen("library")
    object Search : Screen("search")
    object Online : Screen("online")
    object Playlist : Screen("playlist")
    object Settings : Screen("settings")
    object NowPlaying : Screen("now_playing")
    object Equalizer : Screen("equalizer")
    object Account : Screen("account")
    object Downloads : Screen("downloads")
}

/**
 * Routes that carry an argument in their path.
 */
object NavRoutes {
    /**
     * The name in braces must match the navArgument name, for example albumId in
     * album_detail/{albumId}.
     */
    const val PLAYLIST_DETAIL = "playlist_detail/{playlistId}"
    const val ALBUM_DETAIL = "album_detail/{albumId}"
    const val ARTIST_DETAIL = "artist_detail/{artistId}"
}
