/*
 * Checks that EqualizerManager stores custom presets, the chosen preset, band levels and the
 * enabled flag. A second manager built on the same application reads back what the first one
 * stored, and a third confirms a deletion.
 */
package com.pelnotra.app.player.equalizer

import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EqualizerManagerTest {
    private val app = RuntimeEnvironment.getApplication()

    @Test
    fun customPresetsAreSavedSelectedDeletedAndKeptAcrossRestarts() {
        val equalizer = EqualizerManager(app)
        equalizer.setEnabled(true)
        equalizer.setBandLevel(0, 300)
        val mine = equalizer.saveAsCustomPreset("Mine")
        equalizer.applyPreset(mine)

        val restarted = EqualizerManager(app)
        // The restored list is the system presets followed by the one custom preset, in that
        // order.
        assertEquals(EqualizerPreset.getSystemPresets() + mine, restarted.presets.value)
        assertEquals(mine.id, restarted.currentPresetId.value)
        // Five bands, with only band 0 raised to 300, which is the level saved into "Mine".
        assertEquals(listOf(300, 0, 0, 0, 0), restarted.bandLevels.value)
        assertTrue(restarted.isEnabled.value)

        restarted.deleteCustomPreset(mine.id)
        // A fresh manager no longer lists the deleted preset, so deletion is stored as well.
        assertEquals(EqualizerPreset.getSystemPresets(), EqualizerManager(app).presets.value)
    }
}
