/*
 * Reveals the custom-minutes input by writing true to the shared flag, and this class never resets
 * it.
 */
package com.pelnotra.app.ui.components

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.setValue

internal class ShowCustomInputAction(showCustomInputState: MutableState<Boolean>) : () -> Unit {
    private var showCustomInput by showCustomInputState

    override fun invoke() {
        showCustomInput = true
    }
}
