/*
 * Checks the splash's icon, app name and tagline. It then checks that MainActivity is started
 * between 2150 and 2250 ms after creation and that the splash finishes. The wait is measured from
 * a clock reading taken before setup.
 */
package com.pelnotra.app.ui.activities

import android.os.Looper
import android.os.SystemClock
import com.pelnotra.app.R
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {
    @Test
    fun showsIconNameAndTaglineThenOpensMainAfterTheDelay() {
        val created = SystemClock.uptimeMillis()
        // Running the splash's animations moves the clock on.
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertNotNull(splash.binding.appIcon.drawable)
        assertEquals("Music Player", splash.binding.appName.text.toString())
        assertEquals(splash.getString(R.string.splash_tagline), splash.binding.tvTagline.text.toString())

        // Subtracting the current clock removes whatever setup already advanced. For example, if
        // setup took 1000 ms of clock, this idles 1150 ms more, landing 2150 ms after creation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(created + 2150 - SystemClock.uptimeMillis()))
        assertNull(shadowOf(splash).nextStartedActivity)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
        assertEquals(MainActivity::class.java.name, shadowOf(splash).nextStartedActivity.component?.className)
        assertTrue(splash.isFinishing)
    }
}
