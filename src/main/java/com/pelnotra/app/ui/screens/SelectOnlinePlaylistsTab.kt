/*
 * Function object that writes 1 into selectedTab, the index the second Tab uses.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.runtime.MutableState

/** Tab 1 onClick: select tab 1. */
internal class SelectOnlinePlaylistsTab(
    private val selectedTab: MutableState<Int>,
) : () -> Unit {
    override fun invoke() {
        selectedTab.value = 1
    }
}
