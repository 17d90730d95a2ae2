/*
 * Screens each edit to the shared custom-minutes text, and a rejected edit leaves the old value
 * untouched.
 */
package com.pelnotra.app.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class CustomMinutesFilter(customMinutesState: MutableState<String>) : (String) -> Unit {
    private var customMinutes by customMinutesState

    override fun invoke(input: String) {
        // Accept digits only, at most three of them
        if (input.all { char -> char.isDigit() } && input.length <= 3) {
            // Empty input passes both checks, so the field can be cleared.
            customMinutes = input
        }
    }
}
