package viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import androidx.media3.common.MediaItem
import androidx.media3.common.MediaMetadata
import androidx.media3.common.Player
import androidx.media3.session.MediaController
import androidx.media3.session.SessionToken
import com.pelnotra.app.MusicPlayerApp
import com.pelnotra.app.data.entity.Album
import com.pelnotra.app.data.entity.Artist
import com.pelnotra.app.data.entity.Song
import com.pelnotra.app.data.repository.MusicRepository
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The View-based library's view model: the songs, albums and artists of the local library (through
 * MusicRepository), the search and the selection of the Songs tab, and playback on MusicService
 * through a MediaController.
 */
class LibraryViewModel(application: Application) : AndroidViewModel(application) {
    /**
     * The cast throws unless the Application is MusicPlayerApp.
     */
    private val repository = MusicRepository(application, (application as MusicPlayerApp).database.songDao())
    private var controller: MediaController? = null
    private var query = ""
    private var updates: Job? = null

    @JvmField val songs = MutableLiveData<List<Song>>()
    /** The songs whose title, artist or album holds the search text. */
    @JvmField val filteredSongs = MutableLiveData<List<Song>>()
    @JvmField val selectedSongs = MutableLiveData<Set<Song>>(emptySet())
    @JvmField val albums = MutableLiveData<List<Album>>()
    @JvmField val artists = MutableLiveData<List<Artist>>()
    /** The song playing (or paused), null with none. */
    @JvmField val currentItem = MutableLiveData<Song?>(null)
    @JvmField val playing = MutableLiveData(false)
    /** How much of the current song has played, in percent. */
    @JvmField val currentProgress = MutableLiveData(0)
    /** The text that stands for the position while nothing plays. */
    @JvmField val position = MutableLiveData<String>()

    // PlayerActivity's names for the same data.
    @JvmField val currentSong = currentItem
    @JvmField val isPlaying = playing
    /** Where the current song is and how long it lasts, in ms. */
    @JvmField val currentPosition = MutableLiveData(0L)
    @JvmField val duration = MutableLiveData(0L)
    @JvmField val repeatMode = MutableLiveData(Player.REPEAT_MODE_OFF)
    @JvmField val isInLibrary = MutableLiveData(false)
    /** The artist's picture: the cover of the current song's album. */
    @JvmField val artistImageUrl = MutableLiveData<String?>(null)

    /** The ids of the songs added to the library with the player's button. */
    private val libraryPrefs = application.getSharedPreferences("library", Context.MODE_PRIVATE)

    /**
     * Only play state, item and repeat mode are pushed here. Position and progress come from the
     * polling in startPlaybackUpdates.
     */
    private val listener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) { playing.value = isPlaying }
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) = showCurrent()
        override fun onRepeatModeChanged(mode: Int) { repeatMode.value = mode }
    }

    init {
        viewModelScope.launch {
            // Every library change rebuilds all lists and reruns the search with the last query,
            // so filtered results never lag behind the library.
            repository.allSongs.collect { library ->
                songs.value = library
                filteredSongs.value = repository.searchSongs(query).first()
                albums.value = repository.getAlbums()
                artists.value = repository.getArtists()
                // showCurrent looks the playing id up in songs, so it must run after songs is
                // updated.
                showCurrent()
            }
        }
    }

    /** Connects to the service's session; the library is read anew now that the media permission is granted. */
    fun connect(token: SessionToken) {
        val future = MediaController.Builder(getApplication(), token).buildAsync()
        // Runs on the main executor, where LiveData values may be set. The future is complete by
        // now, so get() does not block, but it throws if the connection failed.
        future.addListener({
            controller = future.get().also { it.addListener(listener) }
            playing.value = controller!!.isPlaying
            repeatMode.value = controller!!.repeatMode
            showCurrent()
            startPlaybackUpdates()
        }, getApplication<Application>().mainExecutor)
        // The scan starts at once, without waiting for the controller.
        viewModelScope.launch { repository.scanMusic(emptySet()) }
    }

    /** Keeps the progress up to date, twice a second. */
    fun startPlaybackUpdates() {
        // Cancelling first leaves a single polling loop even when this is called again.
        updates?.cancel()
        updates = viewModelScope.launch {
            while (true) {
                controller?.let {
                    // duration is negative while unknown, hence the check. Multiplying before
                    // dividing keeps precision: 30000 ms of 120000 ms gives 25.
                    currentProgress.value = if (it.duration > 0) (it.currentPosition * 100 / it.duration).toInt() else 0
                    currentPosition.value = it.currentPosition
                    duration.value = it.duration.coerceAtLeast(0)
                }
                // The loop ends only when cancelled, by the next call or when viewModelScope is
                // cleared.
                delay(500)
            }
        }
    }

    /**
     * label is a string resource id.
     */
    fun setPosition(label: Int) {
        position.value = getApplication<Application>().getString(label)
    }

    fun filter(text: String) {
        query = text
        // query is set first so that a later library change reruns this same search.
        viewModelScope.launch { filteredSongs.value = repository.searchSongs(text).first() }
    }

    fun toggleSelection(song: Song) {
        val selected = selectedSongs.value.orEmpty()
        // minus and plus build new sets, so observers receive a new value. Song equality decides
        // membership.
        selectedSongs.value = if (song in selected) selected - song else selected + song
    }

    /** Plays [song] with the listed songs as the queue. */
    fun play(song: Song) {
        val controller = controller ?: return
        // With no filtered list the song plays alone. If the song is not in the list, indexOf
        // gives -1, so playback starts at the first item instead.
        val queue = filteredSongs.value.orEmpty().ifEmpty { listOf(song) }
        controller.setMediaItems(queue.map(::mediaItem), queue.indexOf(song).coerceAtLeast(0), 0)
        controller.prepare()
        controller.play()
    }

    /** Moves to the previous song; false when there is none. */
    fun prev(): Boolean {
        val controller = controller?.takeIf { it.hasPreviousMediaItem() } ?: return false
        controller.seekToPreviousMediaItem()
        return true
    }

    /** Moves to the next song; false when there is none. */
    fun next(): Boolean {
        val controller = controller?.takeIf { it.hasNextMediaItem() } ?: return false
        controller.seekToNextMediaItem()
        return true
    }

    fun togglePlayPause() {
        controller?.run { if (isPlaying) pause() else play() }
    }

    fun seekTo(position: Long) {
        controller?.seekTo(position)
    }

    /** Turns repeat (of the whole queue) on, or off. */
    fun toggleRepeat() {
        // REPEAT_MODE_ONE counts as on, so a toggle turns it off.
        controller?.run { repeatMode = if (repeatMode == Player.REPEAT_MODE_OFF) Player.REPEAT_MODE_ALL else Player.REPEAT_MODE_OFF }
    }

    /** Goes from no repeat to repeat all, to repeat one, and back. */
    fun cycleRepeatMode() {
        controller?.run {
            repeatMode = when (repeatMode) {
                Player.REPEAT_MODE_OFF -> Player.REPEAT_MODE_ALL
                Player.REPEAT_MODE_ALL -> Player.REPEAT_MODE_ONE
                else -> Player.REPEAT_MODE_OFF
            }
        }
    }

    /** Adds the current song to the library, or takes it out. */
    fun toggleLibrary() {
        // Does nothing while there is no current song.
        val id = currentItem.value?.id?.toString() ?: return
        // A new set is written rather than editing the set SharedPreferences returns.
        val ids = libraryPrefs.getStringSet(LIBRARY_SONGS, emptySet())!!
        libraryPrefs.edit().putStringSet(LIBRARY_SONGS, if (id in ids) ids - id else ids + id).apply()
        showCurrent()
    }

    private fun showCurrent() {
        // Before the controller connects, or when the id is not among songs, currentItem becomes
        // null.
        val id = controller?.currentMediaItem?.mediaId
        val song = songs.value?.find { it.id.toString() == id }
        currentItem.value = song
        isInLibrary.value = song != null && song.id.toString() in libraryPrefs.getStringSet(LIBRARY_SONGS, emptySet())!!
        artistImageUrl.value = song?.getAlbumArtUri()?.toString()
    }

    private fun mediaItem(song: Song): MediaItem = MediaItem.Builder()
        .setMediaId(song.id.toString())
        .setUri(song.getContentUri())
        .setMediaMetadata(MediaMetadata.Builder().setTitle(song.title).setArtist(song.artist).setDurationMs(song.duration).build())
        .build()

    override fun onCleared() {
        // The listener is removed first so no callback reaches this cleared view model.
        controller?.removeListener(listener)
        controller?.release()
    }

    private companion object {
        const val LIBRARY_SONGS = "songs"
    }
}
