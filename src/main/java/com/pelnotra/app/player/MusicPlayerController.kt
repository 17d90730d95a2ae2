package com.pelnotra.app.player

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.google.common.util.concurrent.MoreExecutors
import com.pelnotra.app.data.entity.OnlineSong
import com.pelnotra.app.data.entity.Song
import com.pelnotra.app.service.MusicService
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * Plays local and online songs through MusicService's session (a MediaController on its SessionToken).
 * One queue is active at a time: playing a local song empties the online queue and the other way
 * round, so only one of currentSong and currentOnlineSong is set. Use it on the main thread.
 */
class MusicPlayerController(private val context: Context) {

    private val _currentSong = MutableStateFlow<Song?>(null)
    val currentSong: StateFlow<Song?> = _currentSong.asStateFlow()

    private val _currentOnlineSong = MutableStateFlow<OnlineSong?>(null)
    val currentOnlineSong: StateFlow<OnlineSong?> = _currentOnlineSong.asStateFlow()

    private val _isPlaying = MutableStateFlow(false)
    val isPlaying: StateFlow<Boolean> = _isPlaying.asStateFlow()

    /** Position in the current song, in ms; refreshed by updatePosition(). */
    private val _currentPosition = MutableStateFlow(0L)
    val currentPosition: StateFlow<Long> = _currentPosition.asStateFlow()

    /** The local queue (empty while online songs play) and the online one, for Now playing. */
    private val _playlist = MutableStateFlow<List<Song>>(emptyList())
    val playlist: StateFlow<List<Song>> = _playlist.asStateFlow()

    private val _onlinePlaylist = MutableStateFlow<List<OnlineSong>>(emptyList())
    val onlinePlaylist: StateFlow<List<OnlineSong>> = _onlinePlaylist.asStateFlow()

    /** Index of the current song in the active queue, -1 when nothing is queued. */
    private val _currentIndex = MutableStateFlow(-1)
    val currentIndex: StateFlow<Int> = _currentIndex.asStateFlow()

    /** Time left on the sleep timer in ms, 0 when none is set; refreshed by updatePosition(). */
    private val _sleepTimerRemaining = MutableStateFlow(0L)
    val sleepTimerRemaining: StateFlow<Long> = _sleepTimerRemaining.asStateFlow()

    private var mediaController: MediaController? = null
    private val handler = Handler(Looper.getMainLooper())
    private var sleepTimerEndsAt = 0L
    /**
     * Runs on the main looper. Resetting sleepTimerEndsAt stops updatePosition from recomputing
     * the time left.
     */
    private val sleepTimerEnd = Runnable {
        mediaController?.pause()
        sleepTimerEndsAt = 0L
        _sleepTimerRemaining.value = 0L
    }

    private val listener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) {
            _isPlaying.value = isPlaying
        }

        // The same index is looked up in both queues. The inactive queue is empty, so its lookup
        // gives null and only one current song stays set.
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            val index = mediaController?.currentMediaItemIndex ?: -1
            _currentIndex.value = index
            _currentSong.value = _playlist.value.getOrNull(index)
            _currentOnlineSong.value = _onlinePlaylist.value.getOrNull(index)
            updatePosition()
        }
    }

    /** Connects to MusicService's session, starting the service if it is not running. */
    fun initialize() {
        // Returns early only once a controller has been assigned.
        if (mediaController != null) return
        val token = SessionToken(context, ComponentName(context, MusicService::class.java))
        val future = MediaController.Builder(context, token).buildAsync()
        // Runs when the future completes, so get() does not block. Until then mediaController is
        // null and play, seek and skip calls are dropped.
        future.addListener({
            mediaController = future.get().also { it.addListener(listener) }
        }, MoreExecutors.directExecutor())
    }

    fun release() {
        cancelSleepTimer()
        mediaController?.release()
        mediaController = null
    }

    fun updatePosition() {
        _currentPosition.value = mediaController?.currentPosition ?: 0L
        // SystemClock.uptimeMillis is the clock Handler.postDelayed uses, so this matches when
        // sleepTimerEnd fires.
        if (sleepTimerEndsAt > 0) {
            _sleepTimerRemaining.value = (sleepTimerEndsAt - SystemClock.uptimeMillis()).coerceAtLeast(0L)
        }
    }

    /** Plays [song] with [playlist] as the queue (the song alone when the list lacks it). */
    fun playSong(song: Song, playlist: List<Song>) {
        // indexOf finds the first equal entry, so a duplicated song starts at its first position.
        val queue = if (song in playlist) playlist else listOf(song)
        // Empties the other queue before playing, so the transition listener finds nothing there.
        _onlinePlaylist.value = emptyList()
        _playlist.value = queue
        play(queue.map { mediaItem(it.id.toString(), it.getContentUri(), it.title, it.artist, it.duration) }, queue.indexOf(song))
    }

    /** Plays [song] from the music API with [playlist] as the queue (the song alone by default). */
    fun playOnlineSong(song: OnlineSong, playlist: List<OnlineSong>? = null) {
        val queue = if (playlist != null && song in playlist) playlist else listOf(song)
        _playlist.value = emptyList()
        _onlinePlaylist.value = queue
        // The media id joins platform and id, so equal ids on different platforms stay apart.
        // Duration is left unknown.
        play(queue.map { mediaItem("${it.platform}_${it.id}", Uri.parse(it.getPlayUrl()), it.name, it.artist, null) }, queue.indexOf(song))
    }

    /** Plays the entry at [index] of the local queue; an index outside it is ignored. */
    fun playAtIndex(index: Int) {
        // The index is checked against the local queue, but seeks in whatever the controller
        // currently holds.
        if (index in _playlist.value.indices) playQueued(index)
    }

    /** Plays the entry at [index] of the online queue; an index outside it is ignored. */
    fun playOnlineAtIndex(index: Int) {
        if (index in _onlinePlaylist.value.indices) playQueued(index)
    }

    fun togglePlayPause() {
        val controller = mediaController ?: return
        if (controller.isPlaying) controller.pause() else controller.play()
    }

    fun seekTo(positionMs: Long) {
        mediaController?.seekTo(positionMs)
        // Refreshes at once so the UI need not wait for the next poll.
        updatePosition()
    }

    fun skipToNext() {
        mediaController?.seekToNextMediaItem()
    }

    fun skipToPrevious() {
        mediaController?.seekToPreviousMediaItem()
    }

    /** Empties both queues, which stops playback. */
    fun clearQueue() {
        _playlist.value = emptyList()
        _onlinePlaylist.value = emptyList()
        mediaController?.clearMediaItems()
    }

    /** Pauses playback once [durationMs] has passed; a new timer replaces the old one. */
    fun setSleepTimer(durationMs: Long) {
        cancelSleepTimer()
        // For example, 1_800_000 ms set at uptime 10_000 ends at 1_810_000.
        sleepTimerEndsAt = SystemClock.uptimeMillis() + durationMs
        _sleepTimerRemaining.value = durationMs
        handler.postDelayed(sleepTimerEnd, durationMs)
    }

    fun cancelSleepTimer() {
        handler.removeCallbacks(sleepTimerEnd)
        sleepTimerEndsAt = 0L
        _sleepTimerRemaining.value = 0L
    }

    /**
     * Before connecting, this does nothing, yet the queue flows have already been replaced by the
     * caller.
     */
    private fun play(items: List<MediaItem>, index: Int) {
        val controller = mediaController ?: return
        controller.setMediaItems(items, index, 0L)
        controller.prepare()
        controller.play()
    }

    private fun playQueued(index: Int) {
        val controller = mediaController ?: return
        controller.seekTo(index, 0L)
        controller.play()
    }

    private fun mediaItem(id: String, uri: Uri, title: String, artist: String, durationMs: Long?) =
        MediaItem.Builder()
            .setMediaId(id)
            .setUri(uri)
            .setMediaMetadata(MediaMetadata.Builder().setTitle(title).setArtist(artist).setDurationMs(durationMs).build())
            .build()
}
