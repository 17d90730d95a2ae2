/*
 * Confirms a custom sleep timer: positive typed minutes become milliseconds for onSetTimer and
 * then onDismiss runs, while zero, empty or non-numeric text does nothing.
 */
package com.pelnotra.app.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue

internal class CustomMinutesConfirmAction(
    private val onSetTimer: (Long) -> Unit,
    private val onDismiss: () -> Unit,
    customMinutesState: MutableState<String>
) : () -> Unit {
    private val customMinutes by customMinutesState

    override fun invoke() {
        val mins = customMinutes.toIntOrNull()
        if (mins != null && mins > 0) {
            // For example, "15" gives 15 * 60 * 1000 = 900000 ms.
            onSetTimer(mins * 60 * 1000L)
            onDismiss()
        }
    }
}
