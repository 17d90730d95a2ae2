/*
 * Adapts a shared (index, level) handler into a level-only callback bound to one band.
 */
package com.pelnotra.app.ui.screens

private class BandLevelChangeListener(
    private val onBandLevelChange: (Int, Int) -> Unit,
    private val index: Int,
) : (Int) -> Unit {
    override fun invoke(level: Int) = onBandLevelChange(index, level)
}
