/*
 * Three appearance choices; SYSTEM defers to the device's dark-mode setting in MusicPlayerTheme.
 */
package com.pelnotra.app.ui.theme

public enum class ThemeMode {
  LIGHT,
  DARK,
  SYSTEM,
}
