/*
 * Opens PlayerActivity in two ways: from the main screen's card, and from the activity intent of
 * MusicService's media session. The library holds two songs by one artist, each 3725000 ms long.
 * open builds the activity from the captured intent, waits in real time until its view model holds
 * both songs, then advances the looper 500 ms. Icons are compared by the resource id that each
 * drawable was created from.
 */
package com.pelnotra.app.ui.activities

import android.Manifest.permission.POST_NOTIFICATIONS
import android.Manifest.permission.READ_MEDIA_AUDIO
import android.content.ContentValues
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.provider.MediaStore.Audio.Media
import android.view.MotionEvent
import android.view.ViewGroup
import android.widget.ImageView
import com.pelnotra.app.R
import com.pelnotra.app.data.repository.MusicRepositoryTest
import com.pelnotra.app.service.MusicService
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** PlayerActivity as the main screen's player card and the playback session open it, over two songs. */
@RunWith(RobolectricTestRunner::class)
class PlayerActivityTest {
    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun library() {
        Robolectric.setupContentProvider(MusicRepositoryTest.FakeMediaStore::class.java, "media")
        shadowOf(app).grantPermissions(READ_MEDIA_AUDIO, POST_NOTIFICATIONS)
        for (title in listOf("Amber", "Blue Road")) app.contentResolver.insert(Media.EXTERNAL_CONTENT_URI, ContentValues().apply {
            put(Media.DATA, "/music/$title.mp3"); put(Media.TITLE, title); put(Media.ARTIST, "Alice"); put(Media.ALBUM, "First")
            // 3725000 ms is 1 h 2 min 5 s, shown later as 1:02:05. Both songs share ALBUM_ID 1.
            put(Media.ALBUM_ID, 1L); put(Media.DURATION, 3725000L); put(Media.DATE_ADDED, 0); put(Media.SIZE, 1)
        })
    }

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    private fun idleUntil(done: () -> Boolean) {
        val end = System.currentTimeMillis() + 20000
        while (!done() && System.currentTimeMillis() < end) { Thread.sleep(10); idle() }
    }

    /**
     * Robolectric keeps the resource id a drawable was loaded from, which is what lets icon swaps
     * be asserted.
     */
    private fun ImageView.resId() = shadowOf(drawable).createdFromResId

    private fun open(intent: Intent) = Robolectric.buildActivity(PlayerActivity::class.java, intent).setup().get()
        .also { player -> idleUntil { player.viewModel.songs.value?.size == 2 }; idle(500) }

    @Test
    fun theCardOpensThePlayerWhoseControlsWork() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idleUntil { main.viewModel.songs.value?.size == 2 }
        // Clicking the first row plays Amber, and the card's click then records the intent that
        // open uses.
        main.requireViewById<ViewGroup>(R.id.recyclerView).getChildAt(0).performClick()
        main.binding.content.card.performClick()
        val player = open(shadowOf(main).nextStartedActivity)
        val b = player.binding
        // 61 s of looper time gives a position of 61000 ms, shown as 1:01. The seek bar counts
        // milliseconds, so dividing by 1000 yields 61 and 3725.
        idle(61000)
        assertEquals(listOf("Amber", "Alice", "1:01", "1:02:05"), listOf(b.tvSongTitle, b.tvArtist, b.tvCurrentTime, b.tvDuration).map { it.text.toString() })
        assertEquals(listOf(61, 3725), listOf(b.seekBar.progress / 1000, b.seekBar.max / 1000))
        // The song has no album art, so the note drawable is shown in its place.
        assertEquals(R.drawable.ic_music_note, b.ivAlbumArt.resId())
        assertEquals(android.R.drawable.ic_media_pause, b.btnPlayPause.resId())

        // Pausing swaps the button to the play icon.
        b.btnPlayPause.performClick()
        assertEquals(android.R.drawable.ic_media_play, b.btnPlayPause.resId())
        b.btnNext.performClick()
        assertEquals("Blue Road", b.tvSongTitle.text.toString())
        b.btnPrevious.performClick()
        assertEquals("Amber", b.tvSongTitle.text.toString())

        assertEquals(listOf(R.drawable.repeat_all, R.drawable.repeat_all), listOf(b.btnRepeatToggle.resId(), b.btnRepeatOn.resId()))
        // Both repeat buttons start on repeat_all. The toggle alone moves to repeat_one, and a
        // click on btnRepeatOn then turns both to repeat_off, so the two icons can differ.
        b.btnRepeatToggle.performClick()
        assertEquals(listOf(R.drawable.repeat_one, R.drawable.repeat_all), listOf(b.btnRepeatToggle.resId(), b.btnRepeatOn.resId()))
        b.btnRepeatOn.performClick()
        assertEquals(listOf(R.drawable.repeat_off, R.drawable.repeat_off), listOf(b.btnRepeatToggle.resId(), b.btnRepeatOn.resId()))

        b.btnShare.performClick()
        val chooser = shadowOf(player).nextStartedActivity
        // The chooser wraps the share intent in EXTRA_INTENT, and its text is the title and artist
        // joined by " - ".
        assertEquals("Amber - Alice", chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!.getStringExtra(Intent.EXTRA_TEXT))

        assertEquals(android.R.drawable.ic_input_add, b.btnAddToLibrary.resId())
        // The added mark is kept per song: it is checked on Amber, clear on Blue Road, and checked
        // again on return to Amber.
        b.btnAddToLibrary.performClick()
        assertEquals(android.R.drawable.checkbox_on_background, b.btnAddToLibrary.resId())
        b.btnNext.performClick()
        assertEquals(android.R.drawable.ic_input_add, b.btnAddToLibrary.resId())
        b.btnPrevious.performClick()
        assertEquals(android.R.drawable.checkbox_on_background, b.btnAddToLibrary.resId())
    }

    @Test
    fun theSessionOpensThePlayerWhoseSeekBarSeeksAndWhichClosesWithItsAnimations() {
        // Creating the service builds its media session, whose sessionActivity PendingIntent holds
        // the intent that opens the player.
        val session = Robolectric.buildService(MusicService::class.java).create().get().mediaSession
        val player = open(shadowOf(session.sessionActivity).savedIntent)
        // Plays the second song directly through the view model rather than by a click.
        player.viewModel.play(player.viewModel.songs.value!![1])
        idle(500)
        val b = player.binding
        assertEquals("Blue Road", b.tvSongTitle.text.toString())
        // Playback is paused, so any later change in tvCurrentTime comes from the seek.
        b.btnPlayPause.performClick()

        val bar = b.seekBar
        val y = bar.height / 2f
        // Sends a synthetic touch at x along the bar's vertical middle, with downTime and
        // metaState both 0.
        fun touch(action: Int, x: Float) = bar.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), action, x, y, 0))
        touch(MotionEvent.ACTION_DOWN, bar.width / 2f)
        touch(MotionEvent.ACTION_MOVE, bar.width / 2f + 20)
        idle(500)
        val dragged = bar.progress
        // While the finger is down, only txtTime follows the dragged thumb, and tvCurrentTime
        // keeps the playing position.
        assertEquals(PlayerActivity.formatTime(dragged.toLong()), b.txtTime.text.toString())
        assertEquals("0:00", b.tvCurrentTime.text.toString())
        touch(MotionEvent.ACTION_UP, bar.width / 2f + 20)
        idle(500)
        // Releasing the touch seeks, after which the current-time label shows the dragged
        // position.
        assertEquals(PlayerActivity.formatTime(dragged.toLong()), b.tvCurrentTime.text.toString())

        player.finish()
        // finish queues fade_in as the entering transition and slide_down as the exiting one.
        assertEquals(R.anim.fade_in, shadowOf(player).pendingTransitionEnterAnimationResourceId)
        assertEquals(R.anim.slide_down, shadowOf(player).pendingTransitionExitAnimationResourceId)
    }
}
