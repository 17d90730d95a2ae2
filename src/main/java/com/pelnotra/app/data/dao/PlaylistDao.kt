/*
 * Stores playlists and their song membership in SQLite through MusicDatabase, where observe yields
 * Flows and read and write run suspend calls. Local songs are linked by songs.id in playlist_songs
 * and read back through a join on songs. Online songs are stored whole in online_playlist_songs
 * with their own name, artist and album. Both membership lists sort by orderIndex with rowid as a
 * tie-break, so songs sharing an index come out in rowid order.
 */
package com.pelnotra.app.data.dao

import android.content.ContentValues
import android.database.DatabaseUtils
import android.database.sqlite.SQLiteDatabase
import com.pelnotra.app.data.database.MusicDatabase
import com.pelnotra.app.data.database.list
import com.pelnotra.app.data.entity.OnlinePlaylistSong
import com.pelnotra.app.data.entity.Playlist
import com.pelnotra.app.data.entity.PlaylistSong
import com.pelnotra.app.data.entity.PlaylistType
import com.pelnotra.app.data.entity.Song
import kotlinx.coroutines.flow.Flow

/**
 * 歌单及歌单中的本地/在线歌曲。在线歌曲以 (歌单, 歌曲 id, 平台) 为键；同一首歌重复加入时保留原来那一行
 */
interface PlaylistDao {
    fun getAllPlaylists(): Flow<List<Playlist>>
    fun getPlaylistsByType(type: PlaylistType): Flow<List<Playlist>>
    /**
     * Null when no row has that id.
     */
    suspend fun getPlaylistById(id: Long): Playlist?
    suspend fun insertPlaylist(playlist: Playlist): Long
    suspend fun updatePlaylist(playlist: Playlist)
    suspend fun deletePlaylist(playlist: Playlist)

    fun getSongsInPlaylist(playlistId: Long): Flow<List<Song>>
    suspend fun insertPlaylistSong(playlistSong: PlaylistSong)
    /**
     * Deletes only the link row; the song stays in songs.
     */
    suspend fun removeSongFromPlaylist(playlistId: Long, songId: Long)
    suspend fun isSongInPlaylist(playlistId: Long, songId: Long): Boolean
    suspend fun getLocalSongCount(playlistId: Long): Int
    /**
     * Clears local links only; online songs go through deleteAllOnlineSongsFromPlaylist.
     */
    suspend fun deleteAllSongsFromPlaylist(playlistId: Long)

    fun getOnlineSongsInPlaylist(playlistId: Long): Flow<List<OnlinePlaylistSong>>
    suspend fun insertOnlinePlaylistSong(song: OnlinePlaylistSong)
    suspend fun removeOnlineSongFromPlaylist(playlistId: Long, songId: String, platform: String)
    suspend fun isOnlineSongInPlaylist(playlistId: Long, songId: String, platform: String): Boolean
    suspend fun getOnlineSongCount(playlistId: Long): Int
    suspend fun deleteAllOnlineSongsFromPlaylist(playlistId: Long)
}

class SqlPlaylistDao(private val database: MusicDatabase) : PlaylistDao {

    // Most recently changed first: adding a song refreshes updatedAt.
    override fun getAllPlaylists(): Flow<List<Playlist>> = database.observe {
        // id DESC breaks ties, so of two playlists with the same updatedAt the higher id comes
        // first.
        it.playlists("SELECT * FROM playlists ORDER BY updatedAt DESC, id DESC")
    }

    override fun getPlaylistsByType(type: PlaylistType): Flow<List<Playlist>> = database.observe {
        // The type is stored as its enum name, the same text that values writes and
        // PlaylistType.valueOf reads back.
        it.playlists("SELECT * FROM playlists WHERE type = ? ORDER BY updatedAt DESC, id DESC", type.name)
    }

    override suspend fun getPlaylistById(id: Long): Playlist? = database.read {
        // firstOrNull returns the first matching row, or null when none has the id.
        it.playlists("SELECT * FROM playlists WHERE id = ?", id).firstOrNull()
    }

    override suspend fun insertPlaylist(playlist: Playlist): Long = database.write {
        // An id of 0 means not yet saved: removing the column lets SQLite assign one, and
        // insertOrThrow returns the new row id, for example 7. Any other id is inserted as given,
        // and the call throws if that breaks a constraint.
        it.insertOrThrow("playlists", null, values(playlist).apply { if (playlist.id == 0L) remove("id") })
    }

    override suspend fun updatePlaylist(playlist: Playlist) = database.write {
        // Rewrites every column of the row whose id matches; a playlist never inserted matches no
        // row, and nothing changes.
        it.update("playlists", values(playlist), "id = ?", arrayOf(playlist.id.toString()))
        // Unit makes the block's value match the declared return type instead of update's row
        // count.
        Unit
    }

    override suspend fun deletePlaylist(playlist: Playlist) = database.write {
        it.delete("playlists", "id = ?", arrayOf(playlist.id.toString()))
        Unit
    }

    override fun getSongsInPlaylist(playlistId: Long): Flow<List<Song>> = database.observe {
        // The inner join returns full Song rows in the songs column order that toSong reads by
        // index; a link whose song is no longer in songs drops out.
        it.list(
            "SELECT songs.* FROM songs JOIN playlist_songs ps ON ps.songId = songs.id " +
                "WHERE ps.playlistId = ? ORDER BY ps.orderIndex, ps.rowid",
            playlistId, row = ::toSong
        )
    }

    override suspend fun insertPlaylistSong(playlistSong: PlaylistSong) = database.write {
        // If the row breaks a unique constraint, CONFLICT_IGNORE skips it and the existing link
        // keeps its addedAt and orderIndex.
        it.insertWithOnConflict("playlist_songs", null, ContentValues().apply {
            put("playlistId", playlistSong.playlistId)
            put("songId", playlistSong.songId)
            put("addedAt", playlistSong.addedAt)
            put("orderIndex", playlistSong.orderIndex)
        }, SQLiteDatabase.CONFLICT_IGNORE)
        Unit
    }

    override suspend fun removeSongFromPlaylist(playlistId: Long, songId: Long) = database.write {
        it.delete("playlist_songs", "playlistId = ? AND songId = ?", arrayOf(playlistId.toString(), songId.toString()))
        Unit
    }

    override suspend fun isSongInPlaylist(playlistId: Long, songId: Long): Boolean =
        count("playlist_songs WHERE playlistId = ? AND songId = ?", playlistId, songId) > 0

    override suspend fun getLocalSongCount(playlistId: Long): Int = count("playlist_songs WHERE playlistId = ?", playlistId)

    override suspend fun deleteAllSongsFromPlaylist(playlistId: Long) = database.write {
        it.delete("playlist_songs", "playlistId = ?", arrayOf(playlistId.toString()))
        Unit
    }

    override fun getOnlineSongsInPlaylist(playlistId: Long): Flow<List<OnlinePlaylistSong>> = database.observe {
        // Columns are named explicitly so that cursor indexes 0 to 7 below follow this select
        // order and not the table layout.
        it.list(
            "SELECT playlistId, onlineSongId, platform, name, artist, album, addedAt, orderIndex " +
                "FROM online_playlist_songs WHERE playlistId = ? ORDER BY orderIndex, rowid",
            playlistId
        ) { c ->
            OnlinePlaylistSong(
                playlistId = c.getLong(0),
                onlineSongId = c.getString(1),
                platform = c.getString(2),
                name = c.getString(3),
                artist = c.getString(4),
                album = c.getString(5),
                addedAt = c.getLong(6),
                orderIndex = c.getInt(7)
            )
        }
    }

    override suspend fun insertOnlinePlaylistSong(song: OnlinePlaylistSong) = database.write {
        // Because a clash keeps the stored row, re-adding a song whose name, artist or album
        // changed leaves the old copy; to refresh it, remove the song first.
        it.insertWithOnConflict("online_playlist_songs", null, ContentValues().apply {
            put("playlistId", song.playlistId)
            put("onlineSongId", song.onlineSongId)
            put("platform", song.platform)
            put("name", song.name)
            put("artist", song.artist)
            put("album", song.album)
            put("addedAt", song.addedAt)
            put("orderIndex", song.orderIndex)
        }, SQLiteDatabase.CONFLICT_IGNORE)
        Unit
    }

    override suspend fun removeOnlineSongFromPlaylist(playlistId: Long, songId: String, platform: String) =
        database.write {
            it.delete(
                "online_playlist_songs", "playlistId = ? AND onlineSongId = ? AND platform = ?",
                arrayOf(playlistId.toString(), songId, platform)
            )
            Unit
        }

    override suspend fun isOnlineSongInPlaylist(playlistId: Long, songId: String, platform: String): Boolean =
        count("online_playlist_songs WHERE playlistId = ? AND onlineSongId = ? AND platform = ?", playlistId, songId, platform) > 0

    override suspend fun getOnlineSongCount(playlistId: Long): Int =
        count("online_playlist_songs WHERE playlistId = ?", playlistId)

    override suspend fun deleteAllOnlineSongsFromPlaylist(playlistId: Long) = database.write {
        it.delete("online_playlist_songs", "playlistId = ?", arrayOf(playlistId.toString()))
        Unit
    }

    /**
     * Builds "SELECT COUNT(*) FROM " + fromWhere and binds args as strings in order; for example,
     * count("playlist_songs WHERE playlistId = ?", 5L) binds "5". fromWhere becomes SQL text, so
     * values belong in args.
     */
    private suspend fun count(fromWhere: String, vararg args: Any): Int = database.read {
        // longForQuery reads the first column of the first row; toInt narrows that count to an
        // Int.
        DatabaseUtils.longForQuery(it, "SELECT COUNT(*) FROM $fromWhere", args.map(Any::toString).toTypedArray()).toInt()
    }

    /**
     * Reads by position 0 to 6, assuming the rows list id, name, description, type, coverUri,
     * createdAt and updatedAt in that order. A column added in front shifts every field. valueOf
     * throws IllegalArgumentException on type text that matches no PlaylistType constant.
     */
    private fun SQLiteDatabase.playlists(sql: String, vararg args: Any): List<Playlist> = list(sql, *args) { c ->
        Playlist(
            id = c.getLong(0),
            name = c.getString(1),
            description = c.getString(2),
            type = PlaylistType.valueOf(c.getString(3)),
            coverUri = c.getString(4),
            createdAt = c.getLong(5),
            updatedAt = c.getLong(6)
        )
    }

    private fun values(playlist: Playlist) = ContentValues().apply {
        // id is always put; insertPlaylist removes it when it is 0, and updatePlaylist writes it
        // back unchanged.
        put("id", playlist.id)
        put("name", playlist.name)
        put("description", playlist.description)
        put("type", playlist.type.name)
        put("coverUri", playlist.coverUri)
        put("createdAt", playlist.createdAt)
        put("updatedAt", playlist.updatedAt)
    }
}
