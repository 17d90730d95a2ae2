package com.pelnotra.app.ui.navigation

import com.pelnotra.app.ui.viewmodel.MusicViewModel

/**
 * Function object that plays the local queue entry at the given index.
 */
class NavGraph5PlayAtIndex(
    private val viewModel: MusicViewModel
) : (Int) -> Unit {
    override fun invoke(index: Int) {
        viewModel.playerController.playAtIndex(index)
    }
}
