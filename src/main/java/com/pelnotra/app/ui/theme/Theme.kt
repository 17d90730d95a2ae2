/*
 * Resolves the selected ThemeMode to a light or dark Material 3 color scheme, matches the window's
 * system bars to it, and wraps the content in MaterialTheme. Both schemes set the same accent
 * roles and diverge in background, surface, text and outline colors. The bar update runs as a side
 * effect, so it touches the window only after a composition succeeds.
 */
package com.pelnotra.app.ui.theme

import android.app.Activity
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.material3.ColorScheme
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.SideEffect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

/**
 * Both outline and outlineVariant take the divider color, so borders and dividers look the same.
 */
private val LightColorScheme: ColorScheme = lightColorScheme(
  primary = AppleMusicRed,
  onPrimary = Color.White,
  primaryContainer = AppleMusicPink,
  onPrimaryContainer = Color.White,
  secondary = AppleMusicRed,
  onSecondary = Color.White,
  background = LightBackground,
  onBackground = LightOnBackground,
  surface = LightSurface,
  onSurface = LightOnSurface,
  surfaceVariant = LightSurfaceVariant,
  onSurfaceVariant = LightOnSurfaceVariant,
  outline = LightDivider,
  outlineVariant = LightDivider
)

private val DarkColorScheme: ColorScheme = darkColorScheme(
  primary = AppleMusicRed,
  onPrimary = Color.White,
  primaryContainer = AppleMusicPink,
  onPrimaryContainer = Color.White,
  secondary = AppleMusicRed,
  onSecondary = Color.White,
  background = DarkBackground,
  onBackground = DarkOnBackground,
  surface = DarkSurface,
  onSurface = DarkOnSurface,
  surfaceVariant = DarkSurfaceVariant,
  onSurfaceVariant = DarkOnSurfaceVariant,
  outline = DarkDivider,
  outlineVariant = DarkDivider
)

@Composable
public fun MusicPlayerTheme(
  themeMode: ThemeMode = ThemeMode.SYSTEM,
  content: @Composable
() -> Unit) {
    val darkTheme = when (themeMode) {
      ThemeMode.LIGHT -> false
      ThemeMode.DARK -> true
      // Follows the device's current dark-mode setting instead of a fixed choice.
      ThemeMode.SYSTEM -> {
          isSystemInDarkTheme()
      }
    }
    val colorScheme = if (darkTheme) {
        DarkColorScheme
    } else {
        LightColorScheme
    }

    // Handle system UI colors
    val view = LocalView.current
    // Previews run in edit mode without an Activity, so the window cast below is skipped there.
    if (!view.isInEditMode) {
        SideEffect {
            val window = (view.context as Activity).window
            window.statusBarColor = Color.Transparent.toArgb()
            window.navigationBarColor = Color.Transparent.toArgb()
            val insetsController = WindowCompat.getInsetsController(window, view)
            // A light theme asks for dark icons over the transparent bars. For example, DARK sets
            // both flags to false, which gives light icons.
            insetsController.isAppearanceLightStatusBars = !darkTheme
            insetsController.isAppearanceLightNavigationBars = !darkTheme
        }

    }

    MaterialTheme(
        colorScheme = colorScheme,
        typography = Typography,
        content = content
    )
}
