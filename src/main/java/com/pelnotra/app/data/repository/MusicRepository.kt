package com.pelnotra.app.data.repository

import android.content.Context
import android.media.MediaScannerConnection
import android.provider.MediaStore
import com.pelnotra.app.data.dao.SongDao
import com.pelnotra.app.data.entity.Album
import com.pelnotra.app.data.entity.Artist
import com.pelnotra.app.data.entity.LyricLine
import com.pelnotra.app.data.entity.Song
import com.pelnotra.app.data.util.EmbeddedLyricsReader
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withContext

/**
 * 本地音乐库：从 MediaStore 扫描到 songs 表，再按歌曲、专辑、歌手提供
 */
class MusicRepository(private val context: Context, private val songDao: SongDao) {

    /** Emits again after every scan. */
    val allSongs: Flow<List<Song>> = songDao.getAllSongs()

    fun searchSongs(query: String): Flow<List<Song>> = songDao.searchSongs(query)

    /** Asks the system media scanner to (re)scan the files under [folder]. */
    suspend fun scanFolder(folder: String) = withContext(Dispatchers.IO) {
        // Recurses into subfolders and passes only regular files. A folder with no files makes no
        // scan call.
        val paths = File(folder).walk().filter { it.isFile }.map { it.absolutePath }.toList()
        if (paths.isNotEmpty()) {
            // The scan is asynchronous and has no callback. Results reach MediaStore later and
            // enter the library only on the next scanMusic.
            MediaScannerConnection.scanFile(context, paths.toTypedArray(), null, null)
        }
    }

    /**
     * Replaces the library with MediaStore's audio: all of it when [folders] is empty, else only
     * the files under one of them. Returns the number of songs.
     */
    suspend fun scanMusic(folders: Set<String>): Int = withContext(Dispatchers.IO) {
        // The trailing slash stops "/Music" from matching "/Music2/a.mp3": the prefix is
        // "/Music/".
        val prefixes = folders.map { it.trimEnd('/') + "/" }
        val songs = mutableListOf<Song>()
        // Rows arrive sorted by title. If the query returns null, the list stays empty.
        context.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null, MediaStore.Audio.Media.TITLE
        )?.use { c ->
            while (c.moveToNext()) {
                // Indexes follow PROJECTION's order. Rows without a path are skipped.
                val path = c.getString(6) ?: continue
                if (prefixes.isNotEmpty() && prefixes.none { path.startsWith(it) }) continue
                songs += Song(
                    id = c.getLong(0),
                    title = c.getString(1) ?: File(path).nameWithoutExtension,
                    artist = c.getString(2) ?: UNKNOWN_ARTIST,
                    album = c.getString(3) ?: UNKNOWN_ALBUM,
                    albumId = c.getLong(4),
                    duration = c.getLong(5),
                    path = path,
                    dateAdded = c.getLong(7),
                    size = c.getLong(8),
                    trackNumber = c.getInt(9)
                )
            }
        }
        // Runs even for an empty list, which empties the library.
        songDao.replaceAll(songs)
        songs.size
    }

    /**
     * Grouped by albumId. Name and artist come from the first song in each group.
     */
    suspend fun getAlbums(): List<Album> = allSongs.first()
        .groupBy { it.albumId }
        .map { (id, songs) -> Album(id = id, name = songs[0].album, artist = songs[0].artist, songCount = songs.size) }
        .sortedBy { it.name.lowercase() }

    /** Song has no artist id, so an artist takes the smallest id of its songs (unique and stable). */
    suspend fun getArtists(): List<Artist> = allSongs.first()
        .groupBy { it.artist }
        .map { (name, songs) ->
            Artist(
                id = songs.minOf { it.id },
                name = name,
                songCount = songs.size,
                albumCount = songs.map { it.albumId }.distinct().size
            )
        }
        .sortedBy { it.name.lowercase() }

    /** Lyrics from a .lrc file beside the audio file, else from its tags; empty when neither has any. */
    suspend fun getLocalLyrics(path: String): List<LyricLine> = withContext(Dispatchers.IO) {
        val audio = File(path)
        // Same folder and base name: "a/b.mp3" looks for "a/b.lrc".
        val lrc = File(audio.parentFile, audio.nameWithoutExtension + ".lrc")
        // An existing .lrc file wins even when blank, and then the tags are not read.
        val text = if (lrc.isFile) lrc.readText() else EmbeddedLyricsReader.readLyrics(path)
        if (text.isNullOrBlank()) emptyList() else LyricLine.parse(text)
    }

    companion object {
        private const val UNKNOWN_ARTIST = "未知艺术家"
        private const val UNKNOWN_ALBUM = "未知专辑"

        /**
         * Keep this order: scanMusic reads the columns by index, 0 through 9.
         */
        private val PROJECTION = arrayOf(
            MediaStore.Audio.Media._ID,
            MediaStore.Audio.Media.TITLE,
            MediaStore.Audio.Media.ARTIST,
            MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.ALBUM_ID,
            MediaStore.Audio.Media.DURATION,
            MediaStore.Audio.Media.DATA,
            MediaStore.Audio.Media.DATE_ADDED,
            MediaStore.Audio.Media.SIZE,
            MediaStore.Audio.Media.TRACK
        )
    }
}
