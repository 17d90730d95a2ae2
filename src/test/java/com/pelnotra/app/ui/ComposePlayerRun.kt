package com.pelnotra.app.ui

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/**
 * The Compose player's start (README): runs MainActivity on Robolectric and saves a rendering of
 * its first screen to target/compose-player.png.
 */
@RunWith(RobolectricTestRunner::class)
class ComposePlayerRun {
    @Test fun start() {
        val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // One second of clock lets the first screen compose before it is saved. The path is
        // relative to the working directory.
        SceneDriver(activity).advance(1000).save("target/compose-player.png")
    }
}
