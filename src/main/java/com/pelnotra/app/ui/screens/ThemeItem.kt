/*
 * Adds one settings row that shows the current theme mode as an icon and a label. Clicking the row
 * sets the shared flag that opens the theme dialog.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Contrast
import androidx.compose.material.icons.filled.DarkMode
import androidx.compose.material.icons.filled.LightMode
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import com.pelnotra.app.ui.theme.ThemeMode

// 主题
fun LazyListScope.ThemeItem(
    themeMode: ThemeMode,
    showThemeDialog: MutableState<Boolean>
) {
    item {
        // This when has no else branch and is used as a value, so a new ThemeMode value will not
        // compile until it is mapped here and in the subtitle below.
        val themeIcon = when (themeMode) {
            ThemeMode.LIGHT -> Icons.Default.LightMode
            ThemeMode.DARK -> Icons.Default.DarkMode
            ThemeMode.SYSTEM -> Icons.Default.Contrast
        }
        val themeSubtitle = when (themeMode) {
            ThemeMode.LIGHT -> "浅色模式"
            ThemeMode.DARK -> "深色模式"
            ThemeMode.SYSTEM -> "跟随系统"
        }
        // remember has no keys, so the first lambda is kept and always writes to the MutableState
        // instance it captured.
        SettingsItem(
            icon = themeIcon,
            title = "主题",
            subtitle = themeSubtitle,
            onClick = remember { { showThemeDialog.value = true } }
        )
    }
}
