/*
 * Turns online features off when the emitted login state is false; any other emission changes
 * nothing.
 */
package com.pelnotra.app.ui.viewmodel

import android.util.Log
import kotlinx.coroutines.flow.FlowCollector

internal class LoginStateCollector(
    private val viewModel: MusicViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(isLoggedIn: Boolean) {
        // Checking the current flag first skips setOnlineEnabled when online is already disabled.
        if (!isLoggedIn && (viewModel.appPreferences.onlineEnabled.value as Boolean)) {
            Log.d("MusicViewModel", "User logged out, disabling online features")
            viewModel.appPreferences.setOnlineEnabled(false)
        }
    }
}
