/*
 * Caches the songs of a MediaStore scan in the songs table. getAllSongs and searchSongs observe
 * the table as Flows sorted by title regardless of case, and replaceAll swaps in a new scan.
 * toSong is the shared row mapper, also used by PlaylistDao's songs.* join.
 */
package com.pelnotra.app.data.dao

import android.content.ContentValues
import android.database.Cursor
import com.pelnotra.app.data.database.MusicDatabase
import com.pelnotra.app.data.database.list
import com.pelnotra.app.data.entity.Song
import kotlinx.coroutines.flow.Flow

/**
 * 本地歌曲（MediaStore 扫描结果的缓存，id 即 MediaStore 的 _ID）
 */
interface SongDao {
    fun getAllSongs(): Flow<List<Song>>

    /** Songs whose title, artist or album contains [query]. */
    fun searchSongs(query: String): Flow<List<Song>>

    /** Replaces the whole table with the songs of a scan. */
    suspend fun replaceAll(songs: List<Song>)
}

class SqlSongDao(private val database: MusicDatabase) : SongDao {

    override fun getAllSongs(): Flow<List<Song>> = database.observe {
        it.list("SELECT * FROM songs ORDER BY title COLLATE NOCASE", row = ::toSong)
    }

    override fun searchSongs(query: String): Flow<List<Song>> = database.observe {
        // % and _ inside query act as LIKE wildcards; an empty query gives "%%", which matches
        // every row with at least one non-null title, artist or album.
        val pattern = "%$query%"
        it.list(
            "SELECT * FROM songs WHERE title LIKE ? OR artist LIKE ? OR album LIKE ? ORDER BY title COLLATE NOCASE",
            pattern, pattern, pattern, row = ::toSong
        )
    }

    override suspend fun replaceAll(songs: List<Song>) = database.write { db ->
        db.delete("songs", null, null)
        songs.forEach { song ->
            db.insert("songs", null, ContentValues().apply {
                put("id", song.id)
                put("title", song.title)
                put("artist", song.artist)
                put("album", song.album)
                put("albumId", song.albumId)
                put("duration", song.duration)
                put("path", song.path)
                put("dateAdded", song.dateAdded)
                put("size", song.size)
                put("trackNumber", song.trackNumber)
            })
        }
    }
}

/** A songs row (all columns, in table order). */
fun toSong(c: Cursor) = Song(
    id = c.getLong(0),
    title = c.getString(1),
    artist = c.getString(2),
    album = c.getString(3),
    albumId = c.getLong(4),
    duration = c.getLong(5),
    path = c.getString(6),
    dateAdded = c.getLong(7),
    size = c.getLong(8),
    trackNumber = c.getInt(9)
)
