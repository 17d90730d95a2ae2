package com.pelnotra.app.ui.screens

import androidx.compose.material3.Tab
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

/** Tabs: two Tabs selecting tab 0 and tab 1. */
internal class PlaylistScreenTabs(
    private val effectiveTab: Int,
    private val selectedTabDelegate: MutableState<Int>,
) : @Composable () -> Unit {
    /**
     * Selection follows effectiveTab, which can differ from the stored selectedTab value.
     */
    @Composable
    override fun invoke() {
        // remember holds one handler per Tab, tied to the delegate seen on first composition.
        Tab(
            selected = effectiveTab == 0,
            onClick = remember { TabSelectZero(selectedTabDelegate) },
            text = ComposableSingletonsPlaylistScreenKt.lambda3,
            icon = ComposableSingletonsPlaylistScreenKt.lambda4,
        )
        Tab(
            selected = effectiveTab == 1,
            onClick = remember { TabSelectOne(selectedTabDelegate) },
            text = ComposableSingletonsPlaylistScreenKt.lambda5,
            icon = ComposableSingletonsPlaylistScreenKt.lambda6,
        )
    }
}
