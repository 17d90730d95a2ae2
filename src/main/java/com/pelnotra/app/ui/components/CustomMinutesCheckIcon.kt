/*
 * Tints a check icon by whether the shared custom-minutes text is a positive whole number, reading
 * the same state that the filter writes and the confirm action checks.
 */
package com.pelnotra.app.ui.components

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

import com.pelnotra.app.ui.theme.AppleMusicRed

internal class CustomMinutesCheckIcon(customMinutesState: MutableState<String>) {
    private val customMinutes by customMinutesState

    @Composable
    operator fun invoke() {
        val minutes = customMinutes.toIntOrNull()
        // This is the same test the confirm action uses, so empty text, non-numeric text or "0"
        // gives the muted colour.
        val color = if (minutes != null && minutes > 0) AppleMusicRed else MaterialTheme.colorScheme.onSurfaceVariant
        Icon(
            imageVector = Icons.Default.Check,
            contentDescription = "确定",
            tint = color
        )
    }
}
