package com.pelnotra.app.ui.theme

import androidx.compose.material3.Typography

/**
 * Text styles of MusicPlayerTheme: Material 3's defaults.
 */
val Typography = Typography()
