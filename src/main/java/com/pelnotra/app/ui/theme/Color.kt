package com.pelnotra.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Values are packed 32-bit ARGB longs; the top byte is alpha, and every value here starts with
 * 0xFF, so all colors are fully opaque.
 */
public val AppleMusicRed: Color = Color(
  color = 4294720580
)

public val AppleMusicPink: Color = Color(
  color = 4294913365
)

/**
 * Light theme colors
 */
public val LightBackground: Color = Color(
  color = 4294967295
)

public val LightSurface: Color = Color(
  color = 4294111991
)

public val LightSurfaceVariant: Color = Color(
  color = 4293256682
)

/**
 * Shares its value with DarkBackground, so pure black serves as light-theme text and dark-theme
 * background.
 */
public val LightOnBackground: Color = Color(
  color = 4278190080
)

/**
 * Same value as DarkSurface; changing one leaves the other alone, since they are separate
 * constants.
 */
public val LightOnSurface: Color = Color(
  color = 4280032286
)

/**
 * Shared unchanged by both themes, as DarkOnSurfaceVariant holds the same value.
 */
public val LightOnSurfaceVariant: Color = Color(
  color = 4287532691
)

public val LightDivider: Color = Color(
  color = 4291217096
)

/**
 * Dark theme colors
 */
public val DarkBackground: Color = Color(
  color = 4278190080
)

public val DarkSurface: Color = Color(
  color = 4280032286
)

public val DarkSurfaceVariant: Color = Color(
  color = 4281084974
)

public val DarkOnBackground: Color = Color(
  color = 4294967295
)

public val DarkOnSurface: Color = Color(
  color = 4294111991
)

public val DarkOnSurfaceVariant: Color = Color(
  color = 4287532691
)

public val DarkDivider: Color = Color(
  color = 4281874490
)

/**
 * Gradient colors
 */
public val GradientStart: Color = Color(
  color = 4294583099
)

public val GradientEnd: Color = Color(
  color = 4294729846
)
