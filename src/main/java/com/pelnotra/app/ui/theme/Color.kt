package com.pelnotra.app.ui.theme

import androidx.compose.ui.graphics.Color

/**
 * Values are packed 32-bit ARGB longs; the top byte is alpha, and every value here starts with
 * 0xFF, so all colors are fully opaque.
 */
public val AppleMusicRed: androidx.compose.ui.graphics.Color = Color(
  color = 4294720580
)

public val AppleMusicPink: androidx.compose.ui.graphics.Color = Color(
  color = 4294913365
)

/**
 * Light theme colors
 */
public val LightBackground: androidx.compose.ui.graphics.Color = Color(
  color = 4294967295
)

public val LightSurface: androidx.compose.ui.graphics.Color = Color(
  color = 4294111991
)

public val LightSurfaceVariant: androidx.compose.ui.graphics.Color = Color(
  color = 4293256682
)

/**
 * Shares its value with DarkBackground, so pure black serves as light-theme text and dark-theme
 * background.
 */
public val LightOnBackground: androidx.compose.ui.graphics.Color = Color(
  color = 4278190080
)

/**
 * Same value as DarkSurface; changing one leaves the other alone, since they are separate
 * constants.
 */
public val LightOnSurface: androidx.compose.ui.graphics.Color = Color(
  color = 4280032286
)

/**
 * Shared unchanged by both themes, as DarkOnSurfaceVariant holds the same value.
 */
public val LightOnSurfaceVariant: androidx.compose.ui.graphics.Color = Color(
  color = 4287532691
)

public val LightDivider: androidx.compose.ui.graphics.Color = Color(
  color = 4291217096
)

/**
 * Dark theme colors
 */
public val DarkBackground: androidx.compose.ui.graphics.Color = Color(
  color = 4278190080
)

public val DarkSurface: androidx.compose.ui.graphics.Color = Color(
  color = 4280032286
)

public val DarkSurfaceVariant: androidx.compose.ui.graphics.Color = Color(
  color = 4281084974
)

public val DarkOnBackground: androidx.compose.ui.graphics.Color = Color(
  color = 4294967295
)

public val DarkOnSurface: androidx.compose.ui.graphics.Color = Color(
  color = 4294111991
)

public val DarkOnSurfaceVariant: androidx.compose.ui.graphics.Color = Color(
  color = 4287532691
)

public val DarkDivider: androidx.compose.ui.graphics.Color = Color(
  color = 4281874490
)

/**
 * Gradient colors
 */
public val GradientStart: androidx.compose.ui.graphics.Color = Color(
  color = 4294583099
)

public val GradientEnd: androidx.compose.ui.graphics.Color = Color(
  color = 4294729846
)
