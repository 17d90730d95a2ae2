/*
 * Zero-argument callback that forwards to the view model's player controller to skip to the
 * previous item.
 */
package com.pelnotra.app.ui

import com.pelnotra.app.ui.viewmodel.MusicViewModel

internal class SkipToPreviousAction(
    private val viewModel: MusicViewModel
) : () -> Unit {
    override fun invoke() {
        viewModel.playerController.skipToPrevious()
    }
}
