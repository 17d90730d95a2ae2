/*
 * Drives playback through MusicViewModel and the UI action classes that wrap it, then reads the
 * outcome from the state flows of the view model's playerController. Time moves only by idling
 * Robolectric's main looper, so the playback position, a song's end and the sleep timer all follow
 * that fake clock. One test also connects a MediaController to MusicService to read the media item
 * held by the session's player.
 */
package com.pelnotra.app.player

import android.content.ComponentName
import android.os.Looper
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.pelnotra.app.data.entity.OnlineSong
import com.pelnotra.app.data.entity.Song
import com.pelnotra.app.service.MusicService
import com.pelnotra.app.ui.SkipToNextAction
import com.pelnotra.app.ui.SkipToPreviousAction
import com.pelnotra.app.ui.navigation.CancelSleepTimerAction
import com.pelnotra.app.ui.navigation.ClearQueueAction
import com.pelnotra.app.ui.navigation.PlayAtIndexAction
import com.pelnotra.app.ui.navigation.PlayOnlineAtIndexAction
import com.pelnotra.app.ui.navigation.SetSleepTimerAction
import com.pelnotra.app.ui.viewmodel.MusicViewModel
import java.time.Duration
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** Playback as the Compose program drives it: MusicViewModel's controller and the actions around it. */
@RunWith(RobolectricTestRunner::class)
class MusicPlayerControllerTest {
    private val app = RuntimeEnvironment.getApplication()
    private val viewModel = MusicViewModel(app)
    /**
     * All assertions read state from this controller, while actions go through the view model.
     */
    private val player = viewModel.playerController
    /**
     * Each song lasts 180 000 ms, so advancing by that amount plays a song to its end.
     */
    private val songs = (1L..3L).map { Song(it, "Song $it", "Artist $it", "Album", 1L, 180_000L, "/music/$it.mp3", 0L, 0L) }
    private val onlineSongs = listOf(OnlineSong("11", "One", "A", platform = "netease"), OnlineSong("12", "Two", "B", platform = "kuwo"))

    /**
     * Runs every main-looper task that falls due within ms milliseconds of fake time.
     */
    private fun advance(ms: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))

    @Test
    fun playsALocalSongFromAListWhilePositionFollowsTheClock() {
        viewModel.playSong(songs[1], songs)
        assertEquals(songs[1], player.currentSong.value)
        assertNull(player.currentOnlineSong.value)
        assertTrue(player.isPlaying.value)
        advance(3_000)
        // The position tracks the fake clock exactly: 3 000 ms of idling gives 3000.
        assertEquals(3_000L, player.currentPosition.value)
    }

    @Test
    fun nextAndPreviousMoveAcrossTheListWrappingAtItsEndsAndAnEndedSongMovesOn() {
        // The walk below goes index 1 → next 2 → next wraps to 0 → previous wraps back to 2 → the
        // song ends and playback moves on to 0.
        viewModel.playSong(songs[1], songs)
        SkipToNextAction(viewModel).invoke()
        assertEquals(songs[2], player.currentSong.value)
        SkipToNextAction(viewModel).invoke()
        assertEquals(songs[0], player.currentSong.value)
        SkipToPreviousAction(viewModel).invoke()
        assertEquals(songs[2], player.currentSong.value)
        // Playing song 3 for its full 180 s ends it, and playback continues with the first song.
        advance(180_000)
        assertEquals(songs[0], player.currentSong.value)
        assertTrue(player.isPlaying.value)
    }

    @Test
    fun playsAnOnlineSongAloneOrWithItsQueueFromTheMusicApi() {
        // Given without a list, the online song becomes a queue of one.
        viewModel.playOnlineSong(onlineSongs[1])
        assertEquals(listOf(onlineSongs[1]), player.onlinePlaylist.value)
        viewModel.playSong(songs[0], songs)
        // Starting an online song after a local one clears currentSong, and the given list becomes
        // the online queue.
        player.playOnlineSong(onlineSongs[1], onlineSongs)
        assertEquals(onlineSongs[1], player.currentOnlineSong.value)
        assertNull(player.currentSong.value)
        assertEquals(onlineSongs, player.onlinePlaylist.value)
        // 1 is the position of onlineSongs[1] within onlineSongs.
        assertEquals(1, player.currentIndex.value)
        val token = SessionToken(app, ComponentName(app, MusicService::class.java))
        // buildAsync().get() blocks until the controller has connected to the service's session.
        val sessionPlayer = MediaController.Builder(app, token).buildAsync().get()
        // The item's URI carries the song's platform as source and its id, with type=url and a
        // 320k bit rate.
        assertEquals("https://music-api.example/api/?source=kuwo&id=12&type=url&br=320k",
            sessionPlayer.currentMediaItem!!.localConfiguration!!.uri.toString())
    }

    @Test
    fun playsAtAnIndexOfTheActiveQueue() {
        viewModel.playSong(songs[0], songs)
        PlayAtIndexAction(viewModel).invoke(2)
        assertEquals(songs[2], player.currentSong.value)
        // A local queue is playing, so playing the online index 1 leaves the current local song
        // unchanged.
        PlayOnlineAtIndexAction(viewModel).invoke(1)
        assertEquals(songs[2], player.currentSong.value)
        // Once an online queue is active, the same action picks from that queue and moves
        // currentIndex.
        player.playOnlineSong(onlineSongs[0], onlineSongs)
        PlayOnlineAtIndexAction(viewModel).invoke(1)
        assertEquals(onlineSongs[1], player.currentOnlineSong.value)
        assertEquals(1, player.currentIndex.value)
    }

    @Test
    fun clearingTheQueueStopsPlayback() {
        viewModel.playSong(songs[0], songs)
        ClearQueueAction(viewModel).invoke()
        assertNull(player.currentSong.value)
        assertFalse(player.isPlaying.value)
        // Clearing the queue also empties the local playlist flow, not only the current song.
        assertEquals(emptyList<Song>(), player.playlist.value)
    }

    @Test
    fun sleepTimerPausesWhenItRunsOutButNotOnceCancelled() {
        viewModel.playSong(songs[0], songs)
        SetSleepTimerAction(viewModel).invoke(60_000)
        // One second short of the 60 000 ms timer, playback still runs; the final 1 000 ms pauses
        // it.
        advance(59_000)
        assertTrue(player.isPlaying.value)
        advance(1_000)
        assertFalse(player.isPlaying.value)

        viewModel.playSong(songs[0], songs)
        SetSleepTimerAction(viewModel).invoke(60_000)
        // The cancelled timer must not fire even after 61 s, past its original 60 s.
        CancelSleepTimerAction(viewModel).invoke()
        advance(61_000)
        assertTrue(player.isPlaying.value)
    }

    @Test
    fun equalizerGetsThePlayersAudioSession() {
        // No playback starts here; the only check is that the view model's equalizer already
        // reports band frequencies.
        assertTrue(viewModel.equalizerManager.bandFrequencies.value.isNotEmpty())
    }
}
