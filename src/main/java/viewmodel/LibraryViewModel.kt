package viewmodel

import android.app.Application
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

    private val listener = object : Player.Listener {
        override fun onIsPlayingChanged(isPlaying: Boolean) { playing.value = isPlaying }
        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) = showCurrent()
    }

    init {
        viewModelScope.launch {
            repository.allSongs.collect { library ->
                songs.value = library
                filteredSongs.value = repository.searchSongs(query).first()
                albums.value = repository.getAlbums()
                artists.value = repository.getArtists()
                showCurrent()
            }
        }
    }

    /** Connects to the service's session; the library is read anew now that the media permission is granted. */
    fun connect(token: SessionToken) {
        val future = MediaController.Builder(getApplication(), token).buildAsync()
        future.addListener({
            controller = future.get().also { it.addListener(listener) }
            playing.value = controller!!.isPlaying
            showCurrent()
        }, getApplication<Application>().mainExecutor)
        viewModelScope.launch { repository.scanMusic(emptySet()) }
    }

    /** Keeps the progress up to date, twice a second. */
    fun startPlaybackUpdates() {
        updates?.cancel()
        updates = viewModelScope.launch {
            while (true) {
                controller?.let { currentProgress.value = if (it.duration > 0) (it.currentPosition * 100 / it.duration).toInt() else 0 }
                delay(500)
            }
        }
    }

    fun setPosition(label: Int) {
        position.value = getApplication<Application>().getString(label)
    }

    fun filter(text: String) {
        query = text
        viewModelScope.launch { filteredSongs.value = repository.searchSongs(text).first() }
    }

    fun toggleSelection(song: Song) {
        val selected = selectedSongs.value.orEmpty()
        selectedSongs.value = if (song in selected) selected - song else selected + song
    }

    /** Plays [song] with the listed songs as the queue. */
    fun play(song: Song) {
        val controller = controller ?: return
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

    private fun showCurrent() {
        val id = controller?.currentMediaItem?.mediaId
        currentItem.value = songs.value?.find { it.id.toString() == id }
    }

    private fun mediaItem(song: Song): MediaItem = MediaItem.Builder()
        .setMediaId(song.id.toString())
        .setUri(song.getContentUri())
        .setMediaMetadata(MediaMetadata.Builder().setTitle(song.title).setArtist(song.artist).setDurationMs(song.duration).build())
        .build()

    override fun onCleared() {
        controller?.removeListener(listener)
        controller?.release()
    }
}
