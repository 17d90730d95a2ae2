/*
 * Connects a MediaController to MusicService through a SessionToken, which makes Robolectric start
 * the service, and checks that the session's player repeats the whole queue.
 */
package com.pelnotra.app.service

import android.content.ComponentName
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class MusicServiceTest {
    @Test
    fun controllerStartsTheServiceWhosePlayerRepeatsAll() {
        val context = RuntimeEnvironment.getApplication()
        val token = SessionToken(context, ComponentName(context, MusicService::class.java))
        // get() blocks until the session accepts the connection, so repeatMode below reads the
        // service player's setting.
        val controller = MediaController.Builder(context, token).buildAsync().get()
        assertEquals(Player.REPEAT_MODE_ALL, controller.repeatMode)
    }
}
