package com.pelnotra.app.ui.navigation

import com.pelnotra.app.ui.viewmodel.MusicViewModel

/**
 * Like PlayAtIndexAction but delegates to the online playback path; the index is forwarded without
 * being checked.
 */
class PlayOnlineAtIndexAction(
    private val viewModel: MusicViewModel
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        viewModel.playerController.playOnlineAtIndex(index)
    }
}
