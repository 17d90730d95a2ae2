/*
 * Emits two Tab composables for index 0 and index 1. effectiveTab decides which one is
 * highlighted, and clicks write 0 or 1 into selectedTab through SelectLocalPlaylistsTab and
 * SelectOnlinePlaylistsTab.
 */
package com.pelnotra.app.ui.screens

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Cloud
import androidx.compose.material.icons.filled.LibraryMusic
import androidx.compose.material3.Icon
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Tabs: two Tabs selecting tab 0 and tab 1. */
internal class PlaylistScreenTabs(
    private val effectiveTab: Int,
    private val selectedTab: MutableState<Int>,
) : @Composable () -> Unit {
    /**
     * selected compares against effectiveTab, not selectedTab, so the highlight follows whatever
     * value the caller derives. For example, if effectiveTab is 1, only the second Tab is
     * selected, even right after a click on the first.
     */
    @Composable
    override fun invoke() {
        // remember holds one handler per Tab, tied to the state seen on first composition.
        Tab(
            selected = effectiveTab == 0,
            onClick = remember { SelectLocalPlaylistsTab(selectedTab) },
            text = { Text("本地歌单") },
            icon = { Icon(Icons.Default.LibraryMusic, null) },
        )
        Tab(
            selected = effectiveTab == 1,
            onClick = remember { SelectOnlinePlaylistsTab(selectedTab) },
            text = { Text("在线歌单") },
            icon = { Icon(Icons.Default.Cloud, null) },
        )
    }
}
