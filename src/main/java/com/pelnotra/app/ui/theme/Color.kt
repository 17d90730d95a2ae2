/*
 * Defines the fixed palette that the theme builds its color schemes from: two accent colors,
 * matching light and dark sets for background, surface, text and dividers, and a gradient pair.
 * Each value is an ARGB long whose top byte FF makes the color fully opaque.
 */
package com.pelnotra.app.ui.theme

import androidx.compose.ui.graphics.Color

public val AppleMusicRed: Color = Color(
  color = 0xFFFC3C44
)

public val AppleMusicPink: Color = Color(
  color = 0xFFFF2D55
)

/**
 * Light theme colors
 */
public val LightBackground: Color = Color(
  color = 0xFFFFFFFF
)

public val LightSurface: Color = Color(
  color = 0xFFF2F2F7
)

public val LightSurfaceVariant: Color = Color(
  color = 0xFFE5E5EA
)

public val LightOnBackground: Color = Color(
  color = 0xFF000000
)

public val LightOnSurface: Color = Color(
  color = 0xFF1C1C1E
)

public val LightOnSurfaceVariant: Color = Color(
  color = 0xFF8E8E93
)

public val LightDivider: Color = Color(
  color = 0xFFC6C6C8
)

/**
 * Dark theme colors
 */
public val DarkBackground: Color = Color(
  color = 0xFF000000
)

/**
 * Shares its value with LightOnSurface, just as DarkOnSurface shares LightSurface's value.
 */
public val DarkSurface: Color = Color(
  color = 0xFF1C1C1E
)

public val DarkSurfaceVariant: Color = Color(
  color = 0xFF2C2C2E
)

public val DarkOnBackground: Color = Color(
  color = 0xFFFFFFFF
)

public val DarkOnSurface: Color = Color(
  color = 0xFFF2F2F7
)

/**
 * Identical to LightOnSurfaceVariant, so secondary text keeps one color in both modes.
 */
public val DarkOnSurfaceVariant: Color = Color(
  color = 0xFF8E8E93
)

public val DarkDivider: Color = Color(
  color = 0xFF38383A
)

/**
 * Gradient colors
 */
public val GradientStart: Color = Color(
  color = 0xFFFA233B
)

public val GradientEnd: Color = Color(
  color = 0xFFFC6076
)
