package com.pelnotra.app.data.util

import android.util.Log
import com.mpatric.mp3agic.Mp3File
import java.io.File
import java.util.logging.Level
import java.util.logging.Logger
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.tag.FieldKey
import org.jaudiotagger.tag.Tag

/**
 * Utility for reading embedded lyrics from audio file metadata.
 * Supports MP3 (ID3v2), FLAC, M4A, OGG, WAV, WMA, and AAC (via JAudioTagger).
 */
object EmbeddedLyricsReader {
    private const val TAG = "EmbeddedLyricsReader"

    /**
     * Runs once on first use of this object, so JAudioTagger's java.util.logging output is muted
     * before any read in readLyrics.
     */
    init {
        // Disable JAudioTagger logging
        Logger.getLogger("org.jaudiotagger").level = Level.OFF
    }

    /**
     * Read embedded lyrics from the given audio file path.
     * Returns the lyrics if found, otherwise null.
     * Supports MP3, FLAC, M4A, OGG, WAV, WMA, and AAC formats.
     */
    fun readLyrics(filePath: String): String? {
        val file = File(filePath)
        if (!file.exists()) {
            Log.d(TAG, "File not found: $filePath")
            return null
        }

        // Lowercased so "Song.MP3" still goes to the mp3agic path; a file with no dot gives an
        // empty extension and falls to JAudioTagger.
        val extension = file.extension.lowercase()
        
        return try {
            when (extension) {
                "mp3" -> readMp3Lyrics(file)
                "flac", "m4a", "ogg", "wav", "wma", "aac" -> readJAudioTaggerLyrics(file)
                else -> readJAudioTaggerLyrics(file) // Try JAudioTagger for all other formats
            }
        } catch (e: Exception) {
            // Any exception thrown while reading ends here as null, so callers only ever see
            // lyrics or null.
            Log.e(TAG, "Failed to read lyrics from $filePath: ${e.message}")
            null
        }
    }

    /**
     * Read lyrics from MP3 file using mp3agic's ID3v2 tags
     */
    private fun readMp3Lyrics(file: File): String? {
        return try {
            val mp3File = Mp3File(file.absolutePath)
            if (mp3File.hasId3v2Tag()) {
                val lyrics = mp3File.id3v2Tag.lyrics
                // A blank ID3v2 lyrics frame counts as absent, so JAudioTagger still gets a try at
                // the same file.
                if (!lyrics.isNullOrBlank()) {
                    Log.d(TAG, "Found lyrics via mp3agic in ${file.name}: ${lyrics.take(100)}...")
                    return lyrics
                }
            }
            // Fallback to JAudioTagger for MP3
            readJAudioTaggerLyrics(file)
        } catch (e: Exception) {
            // mp3agic throws on malformed or unusual MP3 headers; JAudioTagger is tried on the
            // same file before giving up.
            Log.d(TAG, "mp3agic failed to read MP3 lyrics: ${e.message}")
            // Fallback to JAudioTagger
            readJAudioTaggerLyrics(file)
        }
    }

    /**
     * Read lyrics using JAudioTagger for FLAC, M4A, OGG, WAV, WMA, and AAC formats
     */
    private fun readJAudioTaggerLyrics(file: File): String? {
        return try {
            val audioFile = AudioFileIO.read(file)
            // A readable file with no tag at all yields null without consulting the alternative
            // fields.
            val tag = audioFile.tag ?: return null
            
            // Try standard LYRICS field first
            var lyrics = tag.getFirst(FieldKey.LYRICS)
            
            // If not found, try alternative field names
            if (lyrics.isNullOrBlank()) {
                lyrics = tryAlternativeLyricsFields(tag)
            }
            
            if (lyrics.isNullOrBlank()) {
                Log.d(TAG, "No embedded lyrics found in ${file.name}")
                return null
            }
            
            Log.d(TAG, "Found embedded lyrics in ${file.name}: ${lyrics.take(100)}...")
            lyrics
        } catch (e: Exception) {
            Log.e(TAG, "JAudioTagger failed to read ${file.name}: ${e.message}")
            null
        }
    }
    
    /**
     * Try to find lyrics in different metadata fields used by various formats
     */
    private fun tryAlternativeLyricsFields(tag: Tag): String? {
        // Common alternative field names for lyrics
        val possibleFields = listOf(
            "LYRICS",      // Standard
            "USLT",        // Unsynchronized lyrics (ID3)
            "SYLT",        // Synchronized lyrics (ID3)
            "UNSYNCED LYRICS",
            "UNSYNCEDLYRICS"
        )
        
        // First non-blank value wins, so list order sets priority; a name this tag type rejects
        // throws and is skipped, not fatal.
        for (fieldName in possibleFields) {
            try {
                val value = tag.getFirst(fieldName)
                if (!value.isNullOrBlank()) {
                    return value
                }
            } catch (e: Exception) {
                // Field not supported, continue
            }
        }
        
        return null
    }

    /**
     * Check if the lyrics string is in LRC format (contains timestamps)
     */
    fun isLrcFormat(lyrics: String): Boolean {
        // LRC format has timestamps like [00:00.00] or [00:00.000]
        val lrcPattern = Regex("""\[\d{2}:\d{2}\.\d{2,3}]""")
        // One timestamp anywhere is enough, so plain lyrics with a single "[01:23.45]" line count
        // as LRC.
        return lrcPattern.containsMatchIn(lyrics)
    }
}
