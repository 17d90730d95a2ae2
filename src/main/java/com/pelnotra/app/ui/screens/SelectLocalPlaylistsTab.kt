/*
 * Function object that writes 0 into selectedTab, the index the first Tab uses.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.runtime.MutableState

/** Tab 0 onClick: select tab 0. */
internal class SelectLocalPlaylistsTab(
    private val selectedTab: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 0
    }
}
