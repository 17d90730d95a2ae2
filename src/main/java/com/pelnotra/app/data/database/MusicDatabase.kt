/*
 * Keeps the scanned song cache, the playlists and each playlist's local and online songs in one
 * SQLite file, and hands out the two DAOs built on it. Reads go through read or observe on the IO
 * dispatcher. Writes go through write, which runs the block in a transaction and then increments a
 * counter that observe maps over, so every observing Flow reruns its query after each committed
 * write. The list extension runs a parameterised query and turns its rows into a list, passing
 * each argument as its toString.
 */
package com.pelnotra.app.data.database

import android.content.Context
import android.database.Cursor
import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteOpenHelper
import com.pelnotra.app.data.dao.PlaylistDao
import com.pelnotra.app.data.dao.SongDao
import com.pelnotra.app.data.dao.SqlPlaylistDao
import com.pelnotra.app.data.dao.SqlSongDao
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext

/**
 * 应用数据库（SQLiteOpenHelper）：扫描得到的本地歌曲缓存、歌单及歌单中的本地/在线歌曲。
 * Every write bumps [changes], so each Flow made by [observe] runs its query again and emits the
 * current rows.
 */
class MusicDatabase(context: Context) : SQLiteOpenHelper(context, "music_player.db", null, 1) {

    /**
     * The value is only a write counter and is never read for its number. Each increment is a new
     * distinct value, so every Flow from observe runs its query again. A StateFlow also emits its
     * current value on collect, which gives the first query, and it conflates, so a slow collector
     * may see one rerun for several writes.
     */
    private val changes = MutableStateFlow(0L)
    /**
     * Each DAO is built once, on first request, and both are given this helper.
     */
    private val songDao by lazy { SqlSongDao(this) }
    private val playlistDao by lazy { SqlPlaylistDao(this) }

    fun songDao(): SongDao = songDao

    fun playlistDao(): PlaylistDao = playlistDao

    override fun onCreate(db: SQLiteDatabase) {
        // The songs columns are in Song's constructor order (SqlSongDao reads them by position).
        db.execSQL(
            "CREATE TABLE songs (id INTEGER PRIMARY KEY, title TEXT NOT NULL, artist TEXT NOT NULL, " +
                "album TEXT NOT NULL, albumId INTEGER NOT NULL, duration INTEGER NOT NULL, path TEXT NOT NULL, " +
                "dateAdded INTEGER NOT NULL, size INTEGER NOT NULL, trackNumber INTEGER NOT NULL)"
        )
        // AUTOINCREMENT keeps SQLite from reusing the ids of deleted playlists.
        db.execSQL(
            "CREATE TABLE playlists (id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT NOT NULL, " +
                "description TEXT NOT NULL, type TEXT NOT NULL, coverUri TEXT, createdAt INTEGER NOT NULL, " +
                "updatedAt INTEGER NOT NULL)"
        )
        // The key lets a local song appear at most once per playlist; orderIndex holds its place
        // in the list.
        db.execSQL(
            "CREATE TABLE playlist_songs (playlistId INTEGER NOT NULL, songId INTEGER NOT NULL, " +
                "addedAt INTEGER NOT NULL, orderIndex INTEGER NOT NULL, PRIMARY KEY (playlistId, songId))"
        )
        // Keyed by playlist, online id and platform, so the same id on two platforms counts as two
        // entries.
        db.execSQL(
            "CREATE TABLE online_playlist_songs (playlistId INTEGER NOT NULL, onlineSongId TEXT NOT NULL, " +
                "platform TEXT NOT NULL, name TEXT NOT NULL, artist TEXT NOT NULL, album TEXT NOT NULL, " +
                "addedAt INTEGER NOT NULL, orderIndex INTEGER NOT NULL, " +
                "PRIMARY KEY (playlistId, onlineSongId, platform))"
        )
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit

    /** Emits [query]'s result on collect and again after every write. */
    fun <T> observe(query: (SQLiteDatabase) -> T): Flow<T> =
        changes.map { query(readableDatabase) }.flowOn(Dispatchers.IO)

    /**
     * A one-shot read on the IO dispatcher; it does not touch changes, so no observer reruns.
     */
    suspend fun <T> read(query: (SQLiteDatabase) -> T): T = withContext(Dispatchers.IO) { query(readableDatabase) }

    /** Runs [block] in one transaction, then tells the observers. */
    suspend fun <T> write(block: (SQLiteDatabase) -> T): T = withContext(Dispatchers.IO) {
        val db = writableDatabase
        db.beginTransaction()
        try {
            // The transaction is marked successful only after block returns. If block throws,
            // endTransaction rolls it back and the exception propagates, so the increment after
            // withContext is skipped and observers are not told.
            block(db).also { db.setTransactionSuccessful() }
        } finally {
            db.endTransaction()
        }
    }.also { changes.update { it + 1 } }
}

/** The rows of a parameterised query, each read by [row]. */
fun <T> SQLiteDatabase.list(sql: String, vararg args: Any, row: (Cursor) -> T): List<T> =
    rawQuery(sql, args.map { it.toString() }.toTypedArray()).use { cursor ->
        buildList { while (cursor.moveToNext()) add(row(cursor)) }
    }
