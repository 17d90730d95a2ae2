package com.pelnotra.app.ui.navigation

import com.pelnotra.app.ui.viewmodel.MusicViewModel

/**
 * Function object that plays the local queue entry at the given index; callers should pass an index
 * within the current queue.
 */
class PlayAtIndexAction(
    private val viewModel: MusicViewModel
) : (Int) -> Unit {

    override fun invoke(index: Int) {
        viewModel.playerController.playAtIndex(index)
    }
}
