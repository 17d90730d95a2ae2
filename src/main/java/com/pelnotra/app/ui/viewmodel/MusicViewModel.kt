/*
 * Backs the app's screens with one Android ViewModel. Its init block builds the repositories,
 * managers and player controller from the application database and preferences, then exposes their
 * state as StateFlows the UI collects. Init also starts long-lived collectors: base-URL changes
 * are pushed to ApiClient, login state either triggers message and announcement fetches or clears
 * them, a 250 ms loop advances the playback position and lyric index, and song changes reload
 * lyrics. Most public methods launch a viewModelScope coroutine that calls a repository and writes
 * its Result into a private MutableStateFlow, together with a loading flag and error text.
 * onCleared ends the analytics session and releases the equalizer, player and download manager.
 */
package com.pelnotra.app.ui.viewmodel

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.pelnotra.app.MusicPlayerApp
import com.pelnotra.app.data.analytics.AnalyticsManager
import com.pelnotra.app.data.api.Announcement
import com.pelnotra.app.data.api.ApiClient
import com.pelnotra.app.data.api.Message
import com.pelnotra.app.data.api.SongBackup
import com.pelnotra.app.data.api.SyncStatus
import com.pelnotra.app.data.api.TopListItem
import com.pelnotra.app.data.api.UserInfo
import com.pelnotra.app.data.download.DownloadManager
import com.pelnotra.app.data.download.DownloadTask
import com.pelnotra.app.data.entity.Album
import com.pelnotra.app.data.entity.Artist
import com.pelnotra.app.data.entity.LyricLine
import com.pelnotra.app.data.entity.MusicPlatform
import com.pelnotra.app.data.entity.OnlineSong
import com.pelnotra.app.data.entity.Playlist
import com.pelnotra.app.data.entity.PlaylistType
import com.pelnotra.app.data.entity.Song
import com.pelnotra.app.data.preferences.AppPreferences
import com.pelnotra.app.data.repository.AccountRepository
import com.pelnotra.app.data.repository.MusicRepository
import com.pelnotra.app.data.repository.OnlineMusicRepository
import com.pelnotra.app.data.repository.PlaylistRepository
import com.pelnotra.app.data.update.UpdateCheckResult
import com.pelnotra.app.data.update.UpdateManager
import com.pelnotra.app.data.update.VersionInfo
import com.pelnotra.app.player.MusicPlayerController
import com.pelnotra.app.player.equalizer.EqualizerManager
import com.pelnotra.app.service.MusicService
import com.pelnotra.app.ui.theme.ThemeMode
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.debounce
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flatMapLatest
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch

/**
 * Construction requires the Application to be a MusicPlayerApp, because init casts it to reach the
 * database. Every val without an initializer below is assigned in init.
 */
class MusicViewModel(application: Application) : AndroidViewModel(application) {
    
    private val repository: MusicRepository
    private val onlineRepository: OnlineMusicRepository
    /**
     * Public so screens can query playlist contents directly, alongside the playlist flows this
     * class exposes.
     */
    val playlistRepository: PlaylistRepository
    /**
     * Public because the UI reads playback state such as the current song, position and isPlaying
     * straight from the controller.
     */
    val playerController: MusicPlayerController
    private val appPreferences: AppPreferences
    
    /**
     * These three are the preference StateFlows themselves. scanMusic and backupData read their
     * current values at call time.
     */
    val scanFolders: StateFlow<Set<String>>
    val apiBaseUrl: StateFlow<String>
    val onlineEnabled: StateFlow<Boolean>
    
    val downloadDir: StateFlow<String>
    /**
     * Its downloadDir is copied from preferences in init and again in setDownloadDir. That keeps
     * the manager and the stored setting in step.
     */
    val downloadManager: DownloadManager
    val downloadQueue: StateFlow<List<DownloadTask>>
    val currentDownload: StateFlow<DownloadTask?>
    
    val equalizerManager: EqualizerManager
    
    private val updateManager: UpdateManager
    /**
     * Null means no pending update. Only checkForUpdate sets it, on UpdateAvailable, and
     * dismissUpdate clears it.
     */
    private val _updateAvailable = MutableStateFlow<VersionInfo?>(null)
    val updateAvailable: StateFlow<VersionInfo?> = _updateAvailable.asStateFlow()
    
    /**
     * Stays empty until init stores the version name from updateManager.
     */
    private val _currentVersion = MutableStateFlow("")
    val currentVersion: StateFlow<String> = _currentVersion.asStateFlow()
    
    val analyticsManager: AnalyticsManager
    
    val accountRepository: AccountRepository
    /**
     * These account flows come straight from AccountRepository. login, logout and restoreSession
     * change them there, not here.
     */
    val currentUser: StateFlow<UserInfo?>
    val isLoggedIn: StateFlow<Boolean>
    val totalListenTime: StateFlow<Long>
    val songsPlayed: StateFlow<Int>
    val launchCount: StateFlow<Int>
    
    /**
     * One flag is shared by login, register, logout, backupData and restoreData. Each sets it true
     * at the start and false at the end.
     */
    private val _accountLoading = MutableStateFlow(false)
    val accountLoading: StateFlow<Boolean> = _accountLoading.asStateFlow()
    
    /**
     * Null means no error. Each account action resets it before calling the repository and sets it
     * only on failure.
     */
    private val _accountError = MutableStateFlow<String?>(null)
    val accountError: StateFlow<String?> = _accountError.asStateFlow()
    
    /**
     * Null until loadSyncStatus succeeds. logout sets it back to null.
     */
    private val _syncStatus = MutableStateFlow<SyncStatus?>(null)
    val syncStatus: StateFlow<SyncStatus?> = _syncStatus.asStateFlow()
    
    private val _songs = MutableStateFlow<List<Song>>(emptyList())
    val songs: StateFlow<List<Song>> = _songs.asStateFlow()
    
    /**
     * Albums and artists are recomputed from the repository whenever allSongs emits, after a scan,
     * or through loadAlbumsAndArtists.
     */
    private val _albums = MutableStateFlow<List<Album>>(emptyList())
    val albums: StateFlow<List<Album>> = _albums.asStateFlow()
    
    private val _artists = MutableStateFlow<List<Artist>>(emptyList())
    val artists: StateFlow<List<Artist>> = _artists.asStateFlow()
    
    private val _searchQuery = MutableStateFlow("")
    val searchQuery: StateFlow<String> = _searchQuery.asStateFlow()
    
    /**
     * Written by the debounced collector in init. setSearchQuery also empties it at once for a
     * blank query.
     */
    private val _searchResults = MutableStateFlow<List<Song>>(emptyList())
    val searchResults: StateFlow<List<Song>> = _searchResults.asStateFlow()
    
    private val _isScanning = MutableStateFlow(false)
    val isScanning: StateFlow<Boolean> = _isScanning.asStateFlow()
    
    private val _themeMode = MutableStateFlow(ThemeMode.SYSTEM)
    val themeMode: StateFlow<ThemeMode> = _themeMode.asStateFlow()
    
    /**
     * Holds the lyrics of the song that started last, local or online. updateCurrentLyricIndex
     * assumes the lines are in ascending timeMs order.
     */
    private val _lyrics = MutableStateFlow<List<LyricLine>>(emptyList())
    val lyrics: StateFlow<List<LyricLine>> = _lyrics.asStateFlow()
    
    /**
     * -1 means there are no lyrics or no line has been reached yet.
     */
    private val _currentLyricIndex = MutableStateFlow(-1)
    val currentLyricIndex: StateFlow<Int> = _currentLyricIndex.asStateFlow()
    
    private val _onlineSearchQuery = MutableStateFlow("")
    val onlineSearchQuery: StateFlow<String> = _onlineSearchQuery.asStateFlow()
    
    private val _onlineSearchResults = MutableStateFlow<List<OnlineSong>>(emptyList())
    val onlineSearchResults: StateFlow<List<OnlineSong>> = _onlineSearchResults.asStateFlow()
    
    /**
     * The platform used by single-platform search and top lists. setSelectedPlatform re-runs both
     * for the new value.
     */
    private val _selectedPlatform = MutableStateFlow(MusicPlatform.NETEASE)
    val selectedPlatform: StateFlow<MusicPlatform> = _selectedPlatform.asStateFlow()
    
    private val _isOnlineSearching = MutableStateFlow(false)
    val isOnlineSearching: StateFlow<Boolean> = _isOnlineSearching.asStateFlow()

    // The running online search, cancelled when a newer one starts.
    private var onlineSearchJob: Job? = null
    
    /**
     * Error text from the last online search. It is cleared when a search starts or through
     * clearOnlineError.
     */
    private val _onlineError = MutableStateFlow<String?>(null)
    val onlineError: StateFlow<String?> = _onlineError.asStateFlow()
    
    private val _topLists = MutableStateFlow<List<TopListItem>>(emptyList())
    val topLists: StateFlow<List<TopListItem>> = _topLists.asStateFlow()
    
    private val _topListSongs = MutableStateFlow<List<OnlineSong>>(emptyList())
    val topListSongs: StateFlow<List<OnlineSong>> = _topListSongs.asStateFlow()
    
    /**
     * Shared by loadTopLists and loadTopListSongs.
     */
    private val _isLoadingTopList = MutableStateFlow(false)
    val isLoadingTopList: StateFlow<Boolean> = _isLoadingTopList.asStateFlow()
    
    /**
     * When true, searchOnline queries through aggregateSearch and ignores selectedPlatform for the
     * request.
     */
    private val _useAggregateSearch = MutableStateFlow(false)
    val useAggregateSearch: StateFlow<Boolean> = _useAggregateSearch.asStateFlow()
    
    /**
     * Cleared by dismissAnnouncement and by markAnnouncementDismissed.
     */
    private val _latestAnnouncement = MutableStateFlow<Announcement?>(null)
    val latestAnnouncement: StateFlow<Announcement?> = _latestAnnouncement.asStateFlow()
    
    private val _allAnnouncements = MutableStateFlow<List<Announcement>>(emptyList())
    val allAnnouncements: StateFlow<List<Announcement>> = _allAnnouncements.asStateFlow()
    
    private val _isLoadingAnnouncements = MutableStateFlow(false)
    val isLoadingAnnouncements: StateFlow<Boolean> = _isLoadingAnnouncements.asStateFlow()
    
    /**
     * The isLoggedIn collector in init empties inbox and outbox when the user is logged out.
     */
    private val _inbox = MutableStateFlow<List<Message>>(emptyList())
    val inbox: StateFlow<List<Message>> = _inbox.asStateFlow()
    
    private val _outbox = MutableStateFlow<List<Message>>(emptyList())
    val outbox: StateFlow<List<Message>> = _outbox.asStateFlow()
    
    /**
     * Set from the server by fetchMessages and fetchUnreadCount, or recounted locally by
     * markMessageAsRead.
     */
    private val _unreadCount = MutableStateFlow(0)
    val unreadCount: StateFlow<Int> = _unreadCount.asStateFlow()
    
    private val _isLoadingMessages = MutableStateFlow(false)
    val isLoadingMessages: StateFlow<Boolean> = _isLoadingMessages.asStateFlow()
    
    /**
     * Plain Flows taken from playlistRepository. Collectors see each new emission from the
     * repository.
     */
    val allPlaylists: Flow<List<Playlist>>
    val localPlaylists: Flow<List<Playlist>>
    val onlinePlaylists: Flow<List<Playlist>>
    
    /**
     * True while importPlaylistFromPlatform runs. Failures go to importError, which
     * clearImportError resets.
     */
    private val _importingPlaylist = MutableStateFlow(false)
    val importingPlaylist: StateFlow<Boolean> = _importingPlaylist.asStateFlow()
    
    private val _importError = MutableStateFlow<String?>(null)
    val importError: StateFlow<String?> = _importError.asStateFlow()
    
    init {
        val database = (application as MusicPlayerApp).database
        repository = MusicRepository(application, database.songDao())
        onlineRepository = OnlineMusicRepository()
        playlistRepository = PlaylistRepository(database.playlistDao())
        playerController = MusicPlayerController(application)
        appPreferences = AppPreferences(application)
        
        scanFolders = appPreferences.scanFolders
        apiBaseUrl = appPreferences.apiBaseUrl
        onlineEnabled = appPreferences.onlineEnabled
        downloadDir = appPreferences.downloadDir
        downloadManager = DownloadManager(application)
        // Copies the directory once. Later changes reach the manager only through setDownloadDir.
        downloadManager.downloadDir = appPreferences.downloadDir.value
        downloadQueue = downloadManager.downloadQueue
        currentDownload = downloadManager.currentDownload
        equalizerManager = EqualizerManager(application)
        updateManager = UpdateManager(application)
        analyticsManager = AnalyticsManager(application)
        accountRepository = AccountRepository(application)
        currentUser = accountRepository.currentUser
        isLoggedIn = accountRepository.isLoggedIn
        totalListenTime = accountRepository.totalListenTime
        songsPlayed = accountRepository.songsPlayed
        launchCount = accountRepository.launchCount
        
        allPlaylists = playlistRepository.allPlaylists
        localPlaylists = playlistRepository.getLocalPlaylists()
        onlinePlaylists = playlistRepository.getOnlinePlaylists()
        
        // Only the version name is used; the second component is discarded.
        val (versionName, _) = updateManager.getCurrentVersion()
        _currentVersion.value = versionName
        
        // The controller is initialized before any collector below reads its flows.
        playerController.initialize()
        
        // 设置音频会话监听器
        MusicService.setAudioSessionListener { audioSessionId ->
            android.util.Log.d("MusicViewModel", "Audio session ID received: $audioSessionId")
            // The equalizer binds to whatever audio session ID the service reports. onCleared
            // unregisters this listener.
            equalizerManager.initialize(audioSessionId)
        }
        
        // Applies the stored URL synchronously, so API calls made before the collector below
        // starts use it. The collector then re-applies the current value and each later change.
        ApiClient.updateBaseUrl(appPreferences.apiBaseUrl.value)
        if (isLoggedIn.value) {
            // An analytics session starts only if the user is already logged in when the ViewModel
            // is built. onCleared ends the session either way.
            analyticsManager.startSession(currentUser.value?.id)
        }
        
        viewModelScope.launch {
            appPreferences.apiBaseUrl.collect { url ->
                ApiClient.updateBaseUrl(url)
            }
        }
        
        viewModelScope.launch {
            // If the stored session is restored, sync status is loaded. Otherwise, if the user is
            // still logged out with online features on, the online preference is switched off.
            if (accountRepository.restoreSession()) {
                loadSyncStatus()
            } else if (!isLoggedIn.value && appPreferences.onlineEnabled.value) {
                android.util.Log.d("MusicViewModel", "Session invalid, disabling online features")
                appPreferences.setOnlineEnabled(false)
            }
        }
        
        viewModelScope.launch {
            // A StateFlow delivers its current value first, so this runs once at start-up and
            // again on every login or logout change.
            isLoggedIn.collect { loggedIn ->
                if (loggedIn) {
                    android.util.Log.d("MusicViewModel", "User logged in, fetching data...")
                    fetchMessages()
                    fetchUnreadCount()
                    fetchAllAnnouncements()
                } else {
                    android.util.Log.d("MusicViewModel", "User logged out, clearing data...")
                    _inbox.value = emptyList()
                    _outbox.value = emptyList()
                    _unreadCount.value = 0
                }
            }
        }
        
        // Search waits 300 ms after the last keystroke; a blank query gives no results, as
        // setSearchQuery also clears them. flatMapLatest cancels the previous repository query
        // when a newer one, blank or not, arrives.
        viewModelScope.launch {
            _searchQuery
                .debounce(300)
                .flatMapLatest { query ->
                    if (query.isBlank()) flowOf(emptyList()) else repository.searchSongs(query)
                }
                .collect { results ->
                    _searchResults.value = results
                }
        }
        
        // Polls until viewModelScope is cancelled. The position must update before the lyric index
        // is computed, because the index is read from that position. At 250 ms per tick, the
        // highlighted line lags by at most about a quarter second.
        viewModelScope.launch {
            while (true) {
                playerController.updatePosition()
                updateCurrentLyricIndex()
                delay(250)
            }
        }
        
        viewModelScope.launch {
            playerController.currentSong.collect { song ->
                if (!song?.path.isNullOrEmpty()) {
                    try {
                        val localLyrics = repository.getLocalLyrics(song!!.path!!)
                        _lyrics.value = localLyrics
                    } catch (e: Exception) {
                        // Any failure to read local lyrics leaves the song with none rather than
                        // with the previous song's lines.
                        _lyrics.value = emptyList()
                    }
                } else {
                    _lyrics.value = emptyList()
                }
                // Resets the index on every song change. The polling loop then recomputes it
                // against the new lyrics.
                _currentLyricIndex.value = -1
            }
        }

        viewModelScope.launch {
            // Null emissions are ignored here. Lyrics are replaced only when a song starts.
            playerController.currentOnlineSong.collect { onlineSong ->
                if (onlineSong != null) {
                    loadOnlineLyrics(onlineSong)
                }
            }
        }
        
        viewModelScope.launch {
            // Each library change also recomputes albums and artists, so those lists track the
            // songs list.
            repository.allSongs.collect { songs ->
                _songs.value = songs
                // 加载专辑和艺术家数据
                _albums.value = repository.getAlbums()
                _artists.value = repository.getArtists()
            }
        }
        
        // Runs an update check every time this ViewModel is created.
        checkForUpdate()
    }
    
    fun checkForUpdate() {
        viewModelScope.launch {
            println("开始检查更新...")
            val result = updateManager.checkForUpdate()
            // Only UpdateAvailable changes state. NoUpdate and Error are just printed.
            when (result) {
                is UpdateCheckResult.UpdateAvailable -> {
                    println("发现新版本: ${result.versionInfo.versionName}")
                    _updateAvailable.value = result.versionInfo
                }
                is UpdateCheckResult.NoUpdate -> {
                    println("已是最新版本: ${result.currentVersion}")
                }
                is UpdateCheckResult.Error -> {
                    println("检查更新失败: ${result.message}")
                }
            }
        }
    }
    
    fun dismissUpdate() {
        _updateAvailable.value = null
    }
    
    /**
     * Replaces the lyrics with the fetched lines on success and with an empty list on failure, so
     * a failed fetch never leaves another song's lines showing.
     */
    private fun loadOnlineLyrics(song: OnlineSong) {
        viewModelScope.launch {
            val result = onlineRepository.getLyrics(song)
            result.onSuccess {
                _lyrics.value = it
            }
            result.onFailure {
                _lyrics.value = emptyList()
            }
        }
    }
    
    /**
     * Scans each custom folder first, then waits 2000 ms before the full scan with the same folder
     * set, and finally reloads albums and artists. With no custom folders, the per-folder pass and
     * the wait are skipped. isScanning is cleared on both the success and failure paths.
     */
    fun scanMusic() {
        viewModelScope.launch {
            try {
                _isScanning.value = true
                println("开始扫描音乐...")
                
                if (scanFolders.value.isNotEmpty()) {
                    println("触发系统扫描自定义文件夹...")
                    scanFolders.value.forEach { folder ->
                        try {
                            repository.scanFolder(folder)
                        } catch (e: Exception) {
                            println("扫描文件夹失败: $folder - ${e.message}")
                        }
                    }
                    
                    delay(2000)
                }
                
                val songCount = repository.scanMusic(scanFolders.value)
                println("扫描完成，找到 $songCount 首歌曲")
                
                // 加载专辑和艺术家数据
                _albums.value = repository.getAlbums()
                _artists.value = repository.getArtists()
                
                _isScanning.value = false
            } catch (e: Exception) {
                println("扫描失败: ${e.message}")
                e.printStackTrace()
                _isScanning.value = false
            }
        }
    }
    
    fun addScanFolder(path: String) {
        // Changes only the stored folder set. The next scanMusic call picks it up; no scan starts
        // here.
        appPreferences.addScanFolder(path)
    }
    
    fun removeScanFolder(path: String) {
        appPreferences.removeScanFolder(path)
    }
    
    /**
     * Re-derives albums and artists without rescanning the library.
     */
    fun loadAlbumsAndArtists() {
        viewModelScope.launch {
            _albums.value = repository.getAlbums()
            _artists.value = repository.getArtists()
        }
    }
    
    fun setSearchQuery(query: String) {
        _searchQuery.value = query
        // Clears results at once instead of waiting for the 300 ms debounce, so stale matches do
        // not stay on screen.
        if (query.isBlank()) {
            _searchResults.value = emptyList()
        }
    }
    
    fun playSong(song: Song, playlist: List<Song>? = null) {
        // With no playlist given, the whole library becomes the play queue. The analytics call
        // marks the play as not online.
        playerController.playSong(song, playlist ?: _songs.value)
        val userId = currentUser.value?.id
        analyticsManager.trackSongPlay(userId, song.title, song.artist, false)
    }
    
    fun setThemeMode(mode: ThemeMode) {
        // The theme is kept only in this StateFlow here. backupData sends its name, and
        // restoreData sets it back.
        _themeMode.value = mode
    }
    
    fun setOnlineSearchQuery(query: String) {
        // Only stores the text. A search runs when searchOnline or aggregateSearchOnline is
        // called.
        _onlineSearchQuery.value = query
        if (query.isBlank()) {
            _onlineSearchResults.value = emptyList()
        }
    }
    
    fun setSelectedPlatform(platform: MusicPlatform) {
        _selectedPlatform.value = platform
        // The search is repeated only for a non-blank query. Top lists are always reloaded for the
        // new platform.
        if (_onlineSearchQuery.value.isNotBlank()) {
            searchOnline()
        }
        loadTopLists()
    }

    fun setUseAggregateSearch(use: Boolean) {
        // Affects the next searchOnline call only; it does not start a search.
        _useAggregateSearch.value = use
    }
    
    fun searchOnline() {
        val query = _onlineSearchQuery.value
        // A blank query returns without cancelling any running search.
        if (query.isBlank()) return
        
        // Cancelling the previous job keeps an older query's results from overwriting newer ones.
        // The new job sets the searching flag itself.
        onlineSearchJob?.cancel()
        onlineSearchJob = viewModelScope.launch {
            _isOnlineSearching.value = true
            _onlineError.value = null
            
            val result = if (_useAggregateSearch.value) {
                onlineRepository.aggregateSearch(query)
            } else {
                onlineRepository.search(query, _selectedPlatform.value)
            }
            
            result.onSuccess { results ->
                _onlineSearchResults.value = results
                val userId = currentUser.value?.id
                // The analytics source is the label aggregate or the platform's enum name, sent
                // with the result count.
                analyticsManager.trackSearch(userId, query, if (_useAggregateSearch.value) "aggregate" else _selectedPlatform.value.name, results.size)
            }
            result.onFailure { error ->
                _onlineError.value = error.message ?: "搜索失败"
                _onlineSearchResults.value = emptyList()
            }
            
            _isOnlineSearching.value = false
        }
    }

    /**
     * Always searches across platforms, whatever useAggregateSearch holds. It shares
     * onlineSearchJob, so it and searchOnline cancel each other's running search.
     */
    fun aggregateSearchOnline() {
        val query = _onlineSearchQuery.value
        if (query.isBlank()) return
        
        onlineSearchJob?.cancel()
        onlineSearchJob = viewModelScope.launch {
            _isOnlineSearching.value = true
            _onlineError.value = null
            
            val result = onlineRepository.aggregateSearch(query)
            
            result.onSuccess { results ->
                _onlineSearchResults.value = results
            }
            result.onFailure { error ->
                _onlineError.value = error.message ?: "搜索失败"
                _onlineSearchResults.value = emptyList()
            }
            
            _isOnlineSearching.value = false
        }
    }
    
    fun loadTopLists() {
        viewModelScope.launch {
            _isLoadingTopList.value = true
            
            // The platform is read when the coroutine runs. On failure the list is emptied rather
            // than kept.
            val result = onlineRepository.getTopLists(_selectedPlatform.value)
            
            result.onSuccess { lists ->
                _topLists.value = lists
            }
            result.onFailure {
                _topLists.value = emptyList()
            }
            
            _isLoadingTopList.value = false
        }
    }
    
    /**
     * topListId is sent along with the currently selected platform, so it has to be an ID from
     * that platform's top lists.
     */
    fun loadTopListSongs(topListId: String) {
        viewModelScope.launch {
            _isLoadingTopList.value = true
            
            val result = onlineRepository.getTopListSongs(_selectedPlatform.value, topListId)
            
            result.onSuccess { songs ->
                _topListSongs.value = songs
            }
            result.onFailure {
                _topListSongs.value = emptyList()
            }
            
            _isLoadingTopList.value = false
        }
    }
    
    fun playOnlineSong(song: OnlineSong) {
        playerController.playOnlineSong(song)
        val userId = currentUser.value?.id
        // The analytics call marks this play as online, unlike playSong.
        analyticsManager.trackSongPlay(userId, song.name, song.artist, true)
    }
    
    fun clearOnlineError() {
        _onlineError.value = null
    }

    
    /**
     * Finds the last line whose timeMs is at or before the playback position, stopping at the
     * first later line. For example, with lines at 0, 5000 and 9000 ms and a position of 6200, the
     * index is 1; a position earlier than the first line gives -1.
     */
    private fun updateCurrentLyricIndex() {
        val lyricsList = _lyrics.value
        if (lyricsList.isEmpty()) {
            _currentLyricIndex.value = -1
            return
        }
        
        val position = playerController.currentPosition.value
        var index = -1
        for (i in lyricsList.indices) {
            if (lyricsList[i].timeMs <= position) {
                index = i
            } else {
                break
            }
        }
        _currentLyricIndex.value = index
    }
    
    // Playlist functions
    fun createPlaylist(name: String, type: PlaylistType, description: String = "") {
        // The playlist operations below are fire-and-forget. Their results reach the UI through
        // the playlist flows.
        viewModelScope.launch {
            playlistRepository.createPlaylist(name, type, description)
        }
    }
    
    fun deletePlaylist(playlist: Playlist) {
        viewModelScope.launch {
            playlistRepository.deletePlaylist(playlist)
        }
    }
    
    fun addSongToPlaylist(playlistId: Long, song: Song) {
        viewModelScope.launch {
            playlistRepository.addSongToPlaylist(playlistId, song)
        }
    }
    
    fun addOnlineSongToPlaylist(playlistId: Long, song: OnlineSong) {
        viewModelScope.launch {
            playlistRepository.addOnlineSongToPlaylist(playlistId, song)
        }
    }
    
    fun removeSongFromPlaylist(playlistId: Long, songId: Long) {
        viewModelScope.launch {
            playlistRepository.removeSongFromPlaylist(playlistId, songId)
        }
    }
    
    /**
     * Online songs are identified by their string ID together with the platform, not by a numeric
     * ID.
     */
    fun removeOnlineSongFromPlaylist(playlistId: Long, songId: String, platform: String) {
        viewModelScope.launch {
            playlistRepository.removeOnlineSongFromPlaylist(playlistId, songId, platform)
        }
    }
    
    // Online features settings
    fun setOnlineEnabled(enabled: Boolean) {
        // init also writes false here when session restore fails.
        appPreferences.setOnlineEnabled(enabled)
    }
    
    fun setApiBaseUrl(url: String) {
        // The apiBaseUrl collector in init pushes the new value to ApiClient.
        appPreferences.setApiBaseUrl(url)
    }
    
    // 从平台导入歌单
    fun importPlaylistFromPlatform(platform: MusicPlatform, playlistId: String, onSuccess: (String) -> Unit) {
        // On success, creates an ONLINE playlist with the imported name, adds the songs one by one
        // in their returned order, and then calls onSuccess with the name. On failure no playlist
        // is created and only importError is set.
        viewModelScope.launch {
            _importingPlaylist.value = true
            _importError.value = null
            
            val result = onlineRepository.importPlaylist(platform, playlistId)
            
            result.onSuccess { (playlistName, songs) ->
                // 创建本地歌单
                val localPlaylistId = playlistRepository.createPlaylist(
                    name = playlistName,
                    type = PlaylistType.ONLINE,
                    description = "从${platform.displayName}导入"
                )
                
                // 添加歌曲到歌单
                songs.forEach { song ->
                    playlistRepository.addOnlineSongToPlaylist(localPlaylistId, song)
                }
                
                // The callback runs inside this coroutine on viewModelScope's main dispatcher,
                // before importingPlaylist is cleared.
                onSuccess(playlistName)
            }
            
            result.onFailure { error ->
                _importError.value = error.message ?: "导入失败"
            }
            
            _importingPlaylist.value = false
        }
    }
    
    fun clearImportError() {
        _importError.value = null
    }
    
    /**
     * On success, loads sync status and requests the profile; the profile result is not used here.
     * Failure sets accountError.
     */
    fun login(username: String, password: String) {
        viewModelScope.launch {
            _accountLoading.value = true
            _accountError.value = null
            val result = accountRepository.login(username, password)
            result.onSuccess { userInfo ->
                loadSyncStatus()
                accountRepository.getProfile()
            }
            result.onFailure { error ->
                _accountError.value = error.message ?: "登录失败"
            }
            _accountLoading.value = false
        }
    }
    
    /**
     * Only a failure is surfaced here, as accountError.
     */
    fun register(username: String, email: String, password: String) {
        viewModelScope.launch {
            _accountLoading.value = true
            _accountError.value = null
            val result = accountRepository.register(username, email, password)
            result.onSuccess { userInfo ->
            }
            result.onFailure { error ->
                _accountError.value = error.message ?: "注册失败"
            }
            _accountLoading.value = false
        }
    }
    
    fun logout() {
        viewModelScope.launch {
            _accountLoading.value = true
            // Clearing the inbox, outbox and unread count happens in the isLoggedIn collector once
            // the repository reports the logout.
            accountRepository.logout()
            _syncStatus.value = null
            _accountLoading.value = false
        }
    }
    
    /**
     * A failed request leaves the previous status in place.
     */
    fun loadSyncStatus() {
        viewModelScope.launch {
            val result = accountRepository.getSyncStatus()
            result.onSuccess { status ->
                _syncStatus.value = status
            }
        }
    }
    
    /**
     * Takes a one-time snapshot of all playlists with first(), then one snapshot of online songs
     * per playlist. Every song is sent with isLocal false, so only online entries are included.
     * For example, three playlists give three queries and a map with three keys, where an empty
     * playlist maps to an empty list. On success, sync status is reloaded.
     */
    fun backupData() {
        viewModelScope.launch {
            _accountLoading.value = true
            _accountError.value = null
            
            val playlists = playlistRepository.allPlaylists.first()
            val onlineSongs = mutableMapOf<Long, List<SongBackup>>()
            
            playlists.forEach { playlist ->
                val songs = playlistRepository.getOnlineSongsInPlaylist(playlist.id).first()
                onlineSongs[playlist.id] = songs.map { 
                    SongBackup(
                        id = it.onlineSongId,
                        name = it.name,
                        artist = it.artist,
                        album = it.album,
                        platform = it.platform,
                        isLocal = false
                    )
                }
            }
            
            // Alongside the playlists, the backup carries the theme name, the API base URL and the
            // online flag.
            val result = accountRepository.backupData(
                playlists = playlists,
                onlineSongs = onlineSongs,
                themeMode = _themeMode.value.name,
                apiBaseUrl = apiBaseUrl.value,
                onlineEnabled = onlineEnabled.value
            )
            
            result.onSuccess {
                loadSyncStatus()
            }
            result.onFailure { error ->
                _accountError.value = error.message ?: "备份失败"
            }
            
            _accountLoading.value = false
        }
    }
    
    /**
     * Applies the restored settings, then creates a new playlist for each backed-up one rather
     * than merging it into an existing playlist.
     */
    fun restoreData() {
        viewModelScope.launch {
            _accountLoading.value = true
            _accountError.value = null
            
            val result = accountRepository.restoreData()
            result.onSuccess { data ->
                try {
                    // An unknown theme name throws here and is ignored, so the current theme
                    // stays.
                    _themeMode.value = ThemeMode.valueOf(data.settings.themeMode)
                } catch (e: Exception) {}
                appPreferences.setApiBaseUrl(data.settings.apiBaseUrl)
                appPreferences.setOnlineEnabled(data.settings.onlineEnabled)
                
                data.playlists.forEach { playlistBackup ->
                    val type = try {
                        PlaylistType.valueOf(playlistBackup.type)
                    } catch (e: Exception) {
                        // An unrecognized playlist type falls back to LOCAL.
                        PlaylistType.LOCAL
                    }
                    
                    val playlistId = playlistRepository.createPlaylist(
                        name = playlistBackup.name,
                        type = type,
                        description = playlistBackup.description
                    )
                    
                    playlistBackup.songs.forEach { songBackup ->
                        if (!songBackup.isLocal) {
                            val onlineSong = OnlineSong(
                                id = songBackup.id,
                                name = songBackup.name,
                                artist = songBackup.artist,
                                album = songBackup.album,
                                platform = songBackup.platform
                            )
                            playlistRepository.addOnlineSongToPlaylist(playlistId, onlineSong)
                        }
                    }
                }
            }
            result.onFailure { error ->
                _accountError.value = error.message ?: "恢复失败"
            }
            
            _accountLoading.value = false
        }
    }
    
    fun clearAccountError() {
        _accountError.value = null
    }
    
    fun trackSongPlayed() {
        // These two counters go straight to AccountRepository; nothing here reads them back.
        accountRepository.incrementSongsPlayed()
    }
    
    fun trackListenTime(milliseconds: Long) {
        accountRepository.addListenTime(milliseconds)
    }
    
    fun sendHeartbeat() {
        viewModelScope.launch {
            val currentSong = playerController.currentSong.value
            val currentOnline = playerController.currentOnlineSong.value
            val isPlaying = playerController.isPlaying.value
            
            // Prefers the local song's title over the online song's name. The platform comes only
            // from the online song, so both can be null when nothing is loaded.
            val songTitle = currentSong?.title ?: currentOnline?.name
            val platform = currentOnline?.platform
            
            accountRepository.sendHeartbeat(
                isPlaying = isPlaying,
                currentSong = songTitle,
                platform = platform
            )
        }
    }
    
    // Download functions
    fun setDownloadDir(dir: String) {
        // Updates both the stored preference and the manager, so the next download uses the new
        // directory.
        appPreferences.setDownloadDir(dir)
        downloadManager.downloadDir = dir
    }
    
    /**
     * A suspend function, so the caller supplies the coroutine scope. It returns the download
     * manager's quality pairs unchanged.
     */
    suspend fun checkAvailableQualities(song: OnlineSong): List<Pair<String, String>> {
        return downloadManager.checkAvailableQualities(song)
    }
    
    fun downloadSong(song: OnlineSong, quality: String) {
        downloadManager.download(song, quality)
        val userId = currentUser.value?.id
        analyticsManager.trackDownload(userId, song.name, quality)
    }
    
    fun batchDownload(songs: List<OnlineSong>, quality: String) {
        // Queues every song at the same quality.
        songs.forEach { song ->
            downloadManager.download(song, quality)
        }
    }
    
    /**
     * For each song in turn, asks for a URL at each quality from the start of the list and keeps
     * the first one that succeeds with a non-blank URL. For example, if the first two requests
     * fail and the third returns a URL, that quality is used. A song can cost up to six sequential
     * requests, and a song with no usable quality is skipped.
     */
    fun batchDownloadAutoBest(songs: List<OnlineSong>) {
        viewModelScope.launch {
            for (song in songs) {
                val allQualities = listOf("jymaster", "hires", "lossless", "320k", "192k", "128k")
                var bestQuality: String? = null
                for (quality in allQualities) {
                    val urlResult = onlineRepository.getSongUrl(song, quality)
                    if (urlResult.isSuccess) {
                        val track = urlResult.getOrThrow()
                        if (track.url.isNotBlank()) {
                            bestQuality = quality
                            break
                        }
                    }
                }
                if (bestQuality != null) {
                    downloadManager.download(song, bestQuality)
                }
            }
        }
    }
    
    fun cancelDownload(taskId: String) {
        downloadManager.cancelDownload(taskId)
    }
    
    fun clearCompletedDownloads() {
        downloadManager.clearCompleted()
    }
    
    fun isDownloaded(song: OnlineSong): Boolean {
        return downloadManager.isDownloaded(song)
    }
    
    /**
     * The announcement is set only for code 200 with data. Any other response keeps the current
     * value, and exceptions are only logged.
     */
    fun fetchLatestAnnouncement() {
        viewModelScope.launch {
            try {
                android.util.Log.d("MusicViewModel", "Fetching latest announcement...")
                val response = accountRepository.getLatestAnnouncement()
                android.util.Log.d("MusicViewModel", "Announcement response: code=${response.code}, data=${response.data}")
                if (response.code == 200 && response.data != null) {
                    _latestAnnouncement.value = response.data
                    android.util.Log.d("MusicViewModel", "Announcement set: ${response.data.title}")
                }
            } catch (e: Exception) {
                android.util.Log.e("MusicViewModel", "Failed to fetch announcement: ${e.message}", e)
            }
        }
    }
    
    /**
     * The finally block clears the loading flag on success and on error alike.
     */
    fun fetchAllAnnouncements() {
        viewModelScope.launch {
            _isLoadingAnnouncements.value = true
            try {
                val response = accountRepository.getAllAnnouncements()
                if (response.code == 200 && response.data != null) {
                    _allAnnouncements.value = response.data
                }
            } catch (e: Exception) {
                android.util.Log.e("MusicViewModel", "Failed to fetch announcements: ${e.message}")
            } finally {
                _isLoadingAnnouncements.value = false
            }
        }
    }
    
    fun dismissAnnouncement() {
        _latestAnnouncement.value = null
    }
    
    /**
     * Dismissals are stored in the announcements SharedPreferences file, one boolean per ID. For
     * example, ID 42 uses the key dismissed_42. An ID never dismissed defaults to showing.
     */
    fun shouldShowAnnouncement(announcementId: Long): Boolean {
        val prefs = getApplication<Application>().getSharedPreferences("announcements", Context.MODE_PRIVATE)
        val dismissed = prefs.getBoolean("dismissed_$announcementId", false)
        return !dismissed
    }
    
    fun markAnnouncementDismissed(announcementId: Long) {
        val prefs = getApplication<Application>().getSharedPreferences("announcements", Context.MODE_PRIVATE)
        // apply() saves in the background. The current announcement is hidden at once regardless.
        prefs.edit().putBoolean("dismissed_$announcementId", true).apply()
        _latestAnnouncement.value = null
    }
    
    fun fetchMessages() {
        // Logged-out calls return before any request, so the lists stay as the logout collector
        // left them.
        if (!isLoggedIn.value) {
            android.util.Log.d("MusicViewModel", "fetchMessages: User not logged in")
            return
        }
        viewModelScope.launch {
            _isLoadingMessages.value = true
            try {
                android.util.Log.d("MusicViewModel", "Fetching messages...")
                val response = accountRepository.getMessages()
                val data = response.data
                android.util.Log.d("MusicViewModel", "Messages response: code=${response.code}, inbox=${data?.inbox?.size}, outbox=${data?.outbox?.size}")
                // A non-200 response or null data leaves the lists unchanged. A null inbox or
                // outbox becomes an empty list.
                if (response.code == 200) {
                    data?.let {
                        _inbox.value = it.inbox ?: emptyList()
                        _outbox.value = it.outbox ?: emptyList()
                        _unreadCount.value = it.unreadCount
                        android.util.Log.d("MusicViewModel", "Messages set: inbox=${_inbox.value.size}, outbox=${_outbox.value.size}, unread=${unreadCount.value}")
                    }
                }
            } catch (e: Exception) {
                android.util.Log.e("MusicViewModel", "Failed to fetch messages: ${e.message}", e)
            } finally {
                _isLoadingMessages.value = false
            }
        }
    }
    
    fun sendMessage(content: String) {
        if (!isLoggedIn.value) return
        viewModelScope.launch {
            try {
                val response = accountRepository.sendMessage(content)
                // On code 200, refetches so the outbox shows the sent message. Failures are only
                // logged.
                if (response.code == 200) {
                    fetchMessages()
                }
            } catch (e: Exception) {
                android.util.Log.e("MusicViewModel", "Failed to send message: ${e.message}")
            }
        }
    }
    
    fun markMessageAsRead(messageId: Long) {
        if (!isLoggedIn.value) return
        viewModelScope.launch {
            try {
                // After the call returns, the message is marked read locally and unread is
                // recounted from the inbox, where isRead 0 means unread. For example, an inbox of
                // three with two unread drops to one.
                accountRepository.markMessageAsRead(messageId)
                _inbox.value = _inbox.value.map { msg ->
                    if (msg.id == messageId) msg.copy(isRead = 1) else msg
                }
                _unreadCount.value = _inbox.value.count { it.isRead == 0 }
            } catch (e: Exception) {
                android.util.Log.e("MusicViewModel", "Failed to mark message as read: ${e.message}")
            }
        }
    }
    
    /**
     * Keeps the previous count unless the server answers with code 200 and data.
     */
    fun fetchUnreadCount() {
        if (!isLoggedIn.value) return
        viewModelScope.launch {
            try {
                val response = accountRepository.getUnreadCount()
                if (response.code == 200 && response.data != null) {
                    _unreadCount.value = response.data
                }
            } catch (e: Exception) {
                android.util.Log.e("MusicViewModel", "Failed to fetch unread count: ${e.message}")
            }
        }
    }
    
    /**
     * The framework cancels viewModelScope around this call, which stops the polling loop and the
     * collectors. Here the analytics session is ended, the audio-session listener is unregistered,
     * and the equalizer, player and download manager are released.
     */
    override fun onCleared() {
        super.onCleared()
        analyticsManager.endSession(currentUser.value?.id)
        equalizerManager.release()
        MusicService.removeAudioSessionListener()
        playerController.release()
        downloadManager.release()
    }
}
