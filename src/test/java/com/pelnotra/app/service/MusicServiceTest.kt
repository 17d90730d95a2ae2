package com.pelnotra.app.service

import android.app.Application
import android.content.ComponentName
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class MusicServiceTest {
    @Test
    fun controllerStartsTheServiceWhoseRepeatAllPlayerReportsItsAudioSession() {
        val context = RuntimeEnvironment.getApplication()
        val token = SessionToken(context, ComponentName(context, MusicService::class.java))
        val controller = MediaController.Builder(context, token).buildAsync().get()
        assertEquals(Player.REPEAT_MODE_ALL, controller.repeatMode)
        var reported = 0
        MusicService.setAudioSessionListener { reported = it }
        MusicService.removeAudioSessionListener()
        assertNotEquals(0, reported)
    }
}
