/*
 * Adapts setting the sleep timer to a (Long) -> Unit callback for screens.
 */
package com.pelnotra.app.ui.navigation

import com.pelnotra.app.ui.viewmodel.MusicViewModel

class SetSleepTimerAction(
    private val viewModel: MusicViewModel
) : (Long) -> Unit {
    override fun invoke(duration: Long) {
        // The duration goes to the player controller unchanged.
        viewModel.playerController.setSleepTimer(duration)
    }
}
