/*
 * Exposes sleep-timer cancellation to screens as a plain () -> Unit callback.
 */
package com.pelnotra.app.ui.navigation

import com.pelnotra.app.ui.viewmodel.MusicViewModel

class CancelSleepTimerAction(
    private val viewModel: MusicViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.playerController.cancelSleepTimer()
    }
}
