package com.pelnotra.app.ui.navigation

import com.pelnotra.app.ui.viewmodel.MusicViewModel

/**
 * Function object that plays the entry at the given index through the online playback path, like
 * PlayAtIndexAction; the index is forwarded without being checked.
 */
class PlayOnlineAtIndexAction(
    private val viewModel: MusicViewModel
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        viewModel.playerController.playOnlineAtIndex(index)
    }
}
