/*
 * Queues online songs for download, runs them one at a time on an IO coroutine scope, and streams
 * each file into the download directory. Each finished file is then tagged with title, artist,
 * album, cover and lyrics, registered with MediaScanner, and charged against the quota. download
 * and downloadBatch append PENDING tasks to the downloadQueue StateFlow and call processQueue,
 * which claims the single currentDownload slot and launches executeDownload. The finally block of
 * executeDownload frees the slot and calls processQueue again, so tasks drain in list order.
 * Progress and final status are written back into the queue by task id, and tagging failures are
 * logged without failing the download.
 */
package com.pelnotra.app.data.download

import android.content.Context
import android.graphics.BitmapFactory
import android.media.MediaScannerConnection
import android.os.Environment
import android.util.Log
import com.mpatric.mp3agic.ID3v24Tag
import com.mpatric.mp3agic.Mp3File
import com.pelnotra.app.data.api.ApiClient
import com.pelnotra.app.data.entity.OnlineSong
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.nio.ByteBuffer
import java.nio.ByteOrder
import java.util.concurrent.TimeUnit
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import okhttp3.OkHttpClient
import okhttp3.Request
import org.jaudiotagger.audio.AudioFileIO
import org.jaudiotagger.audio.flac.metadatablock.MetadataBlockDataPicture
import org.jaudiotagger.tag.FieldKey
import org.jaudiotagger.tag.Tag
import org.jaudiotagger.tag.flac.FlacTag

/**
 * One instance owns the queue, the HTTP client and the coroutine scope that every download step
 * runs in, and release cancels that scope.
 */
class DownloadManager(private val context: Context) {

    companion object {
        const val TAG = "DownloadManager"
        const val DAILY_FREE_QUOTA = 15
        
        /**
         * Each pair is the br value sent to the API and its display label. checkAvailableQualities
         * probes them in this order, and executeDownload maps "flac" and "flac24bit" to a .flac
         * file and every other value to .mp3.
         */
        val QUALITY_OPTIONS = listOf(
            "flac24bit" to "Hi-Res (24bit FLAC)",
            "flac" to "无损 (FLAC)",
            "320k" to "高品质 (320kbps)",
            "128k" to "标准 (128kbps)"
        )
        
        /**
         * Built once when the companion is initialised, under the public Music directory; it is
         * not created on disk until a download or the downloadDir setter calls mkdirs.
         */
        val DEFAULT_DOWNLOAD_DIR = "${Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC).absolutePath}/MusicPlayer"
    }

    /**
     * Shared by the audio stream, lyrics, cover and quality probes. The read timeout applies to
     * each read, so a slow but steady transfer can run longer than 60 seconds in total.
     */
    private val httpClient = OkHttpClient.Builder()
        .connectTimeout(30, TimeUnit.SECONDS)
        .readTimeout(60, TimeUnit.SECONDS)
        .followRedirects(true)
        .build()

    /**
     * IO suits the blocking execute() calls, and SupervisorJob keeps one failed child from
     * cancelling the scope and every later download.
     */
    private val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())

    val quotaManager = QuotaManager(context)

    /**
     * Finished and failed tasks stay here until clearCompleted or cancelDownload removes them. Ids
     * are platform_songId_quality, so queuing the same song and quality again while the first is
     * pending or running adds an entry with the same id, and updateTaskInQueue then updates both
     * together.
     */
    private val _downloadQueue = MutableStateFlow<List<DownloadTask>>(emptyList())
    val downloadQueue: StateFlow<List<DownloadTask>> = _downloadQueue.asStateFlow()

    /**
     * Null means the download slot is free; processQueue reads it to decide whether to start the
     * next task, and its progress is mirrored from the queue entry.
     */
    private val _currentDownload = MutableStateFlow<DownloadTask?>(null)
    val currentDownload: StateFlow<DownloadTask?> = _currentDownload.asStateFlow()

    private var _downloadDir: String = DEFAULT_DOWNLOAD_DIR
    /**
     * Changing the directory also changes where isDownloaded and getDownloadedFile look, so files
     * saved under an earlier directory are no longer found.
     */
    var downloadDir: String
        get() = _downloadDir
        set(value) {
            _downloadDir = value
            File(value).mkdirs()
        }

    fun getRemainingQuota(): Int = quotaManager.getRemainingQuota()

    /**
     * The quota is read inside the coroutine, so onQuotaExceeded runs on an IO thread. The check
     * reserves nothing: the count only drops when executeDownload finishes a file, so with 1
     * remaining, two quick calls both pass and both get queued.
     */
    fun download(
        song: OnlineSong,
        quality: String,
        onQuotaExceeded: (() -> Unit)? = null
    ) {
        scope.launch {
            val remaining = quotaManager.getRemainingQuota()
            if (remaining <= 0) {
                Log.w(TAG, "Download quota exceeded")
                onQuotaExceeded?.invoke()
                return@launch
            }

            val task = DownloadTask(
                id = "${song.platform}_${song.id}_${quality}",
                song = song,
                quality = quality,
                status = DownloadStatus.PENDING,
                progress = 0f,
                filePath = null
            )
            
            _downloadQueue.update { it + task }
            processQueue()
        }
    }

    /**
     * Runs on the caller's context and returns how many songs were queued. With 3 remaining and 5
     * songs, onQuotaExceeded(3, 5) fires, the first three are queued and 3 is returned. With 0
     * remaining it gets (0, 5) and 0 is returned. An empty list with quota left returns 0 without
     * a callback.
     */
    suspend fun downloadBatch(
        songs: List<Pair<OnlineSong, String>>,
        onQuotaExceeded: ((Int, Int) -> Unit)? = null
    ): Int {
        val remaining = quotaManager.getRemainingQuota()
        val total = songs.size
        
        if (remaining <= 0) {
            onQuotaExceeded?.invoke(0, total)
            return 0
        }

        val toDownload = if (total > remaining) {
            onQuotaExceeded?.invoke(remaining, total)
            songs.take(remaining)
        } else {
            songs
        }

        toDownload.forEach { (song, quality) ->
            val task = DownloadTask(
                id = "${song.platform}_${song.id}_${quality}",
                song = song,
                quality = quality,
                status = DownloadStatus.PENDING,
                progress = 0f,
                filePath = null
            )
            _downloadQueue.update { it + task }
        }

        // Called once after all tasks are appended; later tasks start as each download's finally
        // block calls processQueue again.
        processQueue()
        return toDownload.size
    }

    /**
     * Synchronized on this instance, so the check-and-claim of the slot is atomic between caller
     * threads and the IO threads running finally blocks. When the slot is busy it returns at once
     * and relies on the running download to call it again.
     */
    @Synchronized
    private fun processQueue() {
        if (_currentDownload.value != null) return
        
        // The first PENDING entry in list order runs next; FAILED and COMPLETED entries are
        // skipped, not retried.
        val pendingTask = _downloadQueue.value.firstOrNull { it.status == DownloadStatus.PENDING }
        if (pendingTask == null) return

        // The slot is taken before the download starts, so a concurrent call sees it busy.
        _currentDownload.value = pendingTask.copy(status = DownloadStatus.DOWNLOADING)
        scope.launch {
            executeDownload(pendingTask)
        }
    }

    /**
     * Runs as the single active download in the slot that processQueue took for it; the finally
     * block always clears the slot and pulls the next PENDING task, so one failure never stalls
     * the queue.
     */
    private suspend fun executeDownload(task: DownloadTask) {
        _currentDownload.value = task.copy(status = DownloadStatus.DOWNLOADING)
        // The queue entry only turns DOWNLOADING here, which is what observers of downloadQueue
        // see.
        updateTaskInQueue(task.id) { it.copy(status = DownloadStatus.DOWNLOADING) }

        // The file being written, until all of it has arrived.
        var partialFile: File? = null
        try {
            // Whatever this request returns, after any redirects, is written to disk as the audio
            // file.
            val apiUrl = "${ApiClient.getBaseUrl()}/api/?source=${task.song.platform}&id=${task.song.id}&type=url&br=${task.quality}"
            
            val request = Request.Builder()
                .url(apiUrl)
                .build()

            val response = httpClient.newCall(request).execute()
            
            // A non-2xx status closes the response and throws into the catch, which marks the task
            // FAILED; no file has been opened yet, so nothing is deleted.
            if (!response.isSuccessful) {
                response.close()
                throw Exception("下载失败: ${response.code}")
            }

            val responseBody = response.body ?: throw Exception("响应为空")
            
            // This is -1 when the server sends no length, in which case progress stays 0 until
            // completion sets it to 1.
            val contentLength = responseBody.contentLength()

            val extension = when (task.quality) {
                "flac", "flac24bit" -> "flac"
                else -> "mp3"
            }

            // The same naming is rebuilt by isDownloaded and getDownloadedFile, and a file with
            // the same name and artist and extension is overwritten. For example, "A/B-C?.mp3"
            // becomes "A_B-C_.mp3".
            val safeSongName = sanitizeFileName("${task.song.name}-${task.song.artist}.$extension")
            val file = File(_downloadDir, safeSongName)
            file.parentFile?.mkdirs()

            // Set before the output stream opens, so a failure while opening or while streaming
            // deletes whatever was written.
            partialFile = file
            FileOutputStream(file).use { outputStream ->
                responseBody.byteStream().use { inputStream ->
                    val buffer = ByteArray(8192)
                    var bytesRead: Int
                    var totalBytesRead = 0L

                    // Progress is published after every chunk of up to 8192 bytes. For example, 4
                    // MB read of an 8 MB length gives 0.5.
                    while (inputStream.read(buffer).also { bytesRead = it } != -1) {
                        outputStream.write(buffer, 0, bytesRead)
                        totalBytesRead += bytesRead

                        val progress = if (contentLength > 0) {
                            totalBytesRead.toFloat() / contentLength.toFloat()
                        } else {
                            0f
                        }

                        updateTaskInQueue(task.id) {
                            it.copy(progress = progress)
                        }
                        _currentDownload.value = _currentDownload.value?.copy(progress = progress)
                    }
                }
            }
            // Cleared only after both streams are closed. An exception after this point still
            // marks the task FAILED but leaves the complete file in place.
            partialFile = null

            // Write metadata before notifying MediaScanner
            try {
                // For MP3 this may replace the file through a temp copy, so it has to finish
                // before the scanner reads the path.
                writeMetadata(file, task.song)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to write metadata: ${e.message}")
            }

            // Notify MediaScanner to scan the new file
            MediaScannerConnection.scanFile(
                context,
                arrayOf(file.absolutePath),
                null,
                null
            )

            // Consume quota
            try {
                // Quota is charged only after the whole file is on disk, keyed by platform and
                // song id without the quality. A failure here is logged and the task still
                // completes.
                quotaManager.consumeQuota("${task.song.platform}_${task.song.id}", task.song.name, task.quality)
            } catch (e: Exception) {
                Log.e(TAG, "Failed to consume quota: ${e.message}")
            }

            updateTaskInQueue(task.id) {
                it.copy(
                    status = DownloadStatus.COMPLETED,
                    progress = 1f,
                    filePath = file.absolutePath
                )
            }

            Log.d(TAG, "Download completed: ${file.absolutePath}")

        } catch (e: Exception) {
            Log.e(TAG, "Download failed: ${e.message}")
            // A download cut off midway leaves no truncated file for isDownloaded to take as done.
            partialFile?.delete()
            updateTaskInQueue(task.id) {
                it.copy(
                    status = DownloadStatus.FAILED,
                    errorMessage = e.message
                )
            }
        } finally {
            // Clearing the slot must come before processQueue, which returns early while the slot
            // is occupied; this runs after success and failure alike.
            _currentDownload.value = null
            processQueue()
        }
    }

    /**
     * Maps every entry whose id matches, so duplicate ids are updated together. An id that is no
     * longer in the queue changes nothing.
     */
    private fun updateTaskInQueue(taskId: String, update: (DownloadTask) -> DownloadTask) {
        _downloadQueue.update { queue ->
            queue.map { task -> if (task.id == taskId) update(task) else task }
        }
    }

    /**
     * Only removes the entry. A transfer already running keeps going and keeps updating
     * currentDownload, while its queue updates find no match.
     */
    fun cancelDownload(taskId: String) {
        _downloadQueue.update { queue -> queue.filter { it.id != taskId } }
    }

    /**
     * Keeps PENDING and DOWNLOADING tasks, so running and waiting work stays visible.
     */
    fun clearCompleted() {
        _downloadQueue.update { queue ->
            queue.filter { it.status != DownloadStatus.COMPLETED && it.status != DownloadStatus.FAILED }
        }
    }

    /**
     * True if either extension exists under the current directory, whatever quality was requested.
     * Files cut off midway have been deleted by executeDownload and so do not count.
     */
    fun isDownloaded(song: OnlineSong): Boolean {
        val possibleFiles = listOf(
            File(_downloadDir, sanitizeFileName("${song.name}-${song.artist}.mp3")),
            File(_downloadDir, sanitizeFileName("${song.name}-${song.artist}.flac"))
        )
        return possibleFiles.any { it.exists() }
    }

    /**
     * Prefers the FLAC file when both extensions exist, unlike isDownloaded, where order does not
     * matter.
     */
    fun getDownloadedFile(song: OnlineSong): File? {
        val possibleFiles = listOf(
            File(_downloadDir, sanitizeFileName("${song.name}-${song.artist}.flac")),
            File(_downloadDir, sanitizeFileName("${song.name}-${song.artist}.mp3"))
        )
        return possibleFiles.firstOrNull { it.exists() }
    }

    private fun sanitizeFileName(name: String): String {
        // Replaces only the characters \ / : * ? " < > | with an underscore; every other
        // character, including spaces and non-Latin text, is kept.
        return name.replace(Regex("[\\\\/:*?\"<>|]"), "_")
    }

    /**
     * Cover and lyrics are fetched independently, and a failure in either leaves it null so
     * tagging still goes ahead without it. The tag writer is chosen by the lowercase file
     * extension.
     */
    private suspend fun writeMetadata(file: File, song: OnlineSong) = withContext(Dispatchers.IO) {
        Log.d(TAG, "Starting metadata write for ${file.name}")
        
        // Download cover image
        var coverData: ByteArray? = null
        try {
            val coverUrl = song.getCoverUrl()
            Log.d(TAG, "Downloading cover from: $coverUrl")
            coverData = downloadCoverImage(coverUrl)
            Log.d(TAG, "Cover downloaded: ${coverData?.size ?: 0} bytes")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to download cover: ${e.message}")
        }

        // Fetch lyrics
        var lyrics: String? = null
        try {
            lyrics = fetchLyrics(song)
            if (lyrics != null) {
                Log.d(TAG, "Lyrics fetched: ${lyrics.length} characters")
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch lyrics: ${e.message}")
        }

        // Write metadata based on file type
        val fileName = file.name.lowercase()
        val isMP3 = fileName.endsWith(".mp3")
        val isFLAC = fileName.endsWith(".flac")

        try {
            when {
                isMP3 -> writeMP3Metadata(file, song, coverData, lyrics)
                isFLAC -> writeFLACMetadata(file, song, coverData, lyrics)
                else -> writeOtherMetadata(file, song)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to write metadata: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Returns the body only when it is non-blank and contains "[", as LRC time tags do. For
     * example, an empty body gives null and "[00:01.00]line" is returned as is. Errors and non-2xx
     * statuses also give null.
     */
    private suspend fun fetchLyrics(song: OnlineSong): String? = withContext(Dispatchers.IO) {
        try {
            val url = "${ApiClient.getBaseUrl()}/api/?source=${song.platform}&id=${song.id}&type=lrc"
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .build()

            val response = httpClient.newCall(request).execute()
            if (response.isSuccessful) {
                val lrcContent = response.body?.string()
                if (!lrcContent.isNullOrBlank() && lrcContent.contains("[")) {
                    return@withContext lrcContent
                }
            } else {
                response.close()
                Log.w(TAG, "Lyrics fetch failed: ${response.code}")
            }
            null
        } catch (e: Exception) {
            Log.e(TAG, "Failed to fetch lyrics: ${e.message}")
            null
        }
    }

    /**
     * Builds a fresh ID3v2.4 tag, so any ID3v2 frames the server embedded are replaced. Any
     * exception in this path falls back to writeOtherMetadata, which sets only title, artist and
     * album, without cover or lyrics.
     */
    private fun writeMP3Metadata(file: File, song: OnlineSong, coverData: ByteArray?, lyrics: String?) {
        Log.d(TAG, "Writing MP3 metadata for ${file.name}, size: ${file.length()} bytes")
        try {
            val mp3 = Mp3File(file.absolutePath)
            Log.d(TAG, "MP3 parsed: hasId3v1=${mp3.hasId3v1Tag()}, hasId3v2=${mp3.hasId3v2Tag()}, duration=${mp3.lengthInSeconds}s")
            
            // Always create a new ID3v2 tag to replace any existing tag
            val tag = ID3v24Tag()
            tag.title = song.name
            tag.artist = song.artist
            if (song.album.isNotEmpty()) {
                tag.album = song.album
            }
            Log.d(TAG, "Set metadata: title=${song.name}, artist=${song.artist}, album=${song.album}")
            
            // Embed cover image
            if (coverData != null && coverData.isNotEmpty()) {
                try {
                    tag.setAlbumImage(coverData, "image/jpeg")
                    Log.d(TAG, "Cover image set for MP3: ${coverData.size} bytes")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to set album image: ${e.message}")
                    e.printStackTrace()
                }
            } else {
                Log.d(TAG, "No cover data to embed")
            }
            
            // Embed lyrics
            if (lyrics != null && lyrics.isNotBlank()) {
                try {
                    tag.lyrics = lyrics
                    Log.d(TAG, "Lyrics embedded for MP3: ${lyrics.length} characters")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to set lyrics: ${e.message}")
                    e.printStackTrace()
                }
            }
            
            mp3.setId3v2Tag(tag)
            
            // Save to temp file, then replace original
            val tempFile = File(file.parent, "${file.nameWithoutExtension}_temp.mp3")
            Log.d(TAG, "Saving to temp file: ${tempFile.absolutePath}")
            mp3.save(tempFile.absolutePath)
            Log.d(TAG, "Temp file saved: ${tempFile.length()} bytes")
            
            // Replace original file
            val deleted = file.delete()
            if (deleted) {
                val renamed = tempFile.renameTo(file)
                if (renamed) {
                    Log.d(TAG, "MP3 metadata written successfully for ${song.name}")
                } else {
                    Log.e(TAG, "Failed to rename temp file, trying copy")
                    tempFile.copyTo(file, overwrite = true)
                    tempFile.delete()
                    Log.d(TAG, "MP3 metadata written via copy for ${song.name}")
                }
            } else {
                Log.e(TAG, "Failed to delete original file")
                tempFile.delete()
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to write MP3 metadata: ${e.message}")
            e.printStackTrace()
            // Fallback to jaudiotagger for MP3 as well
            Log.d(TAG, "Falling back to JAudioTagger for MP3")
            writeOtherMetadata(file, song)
        }
    }

    /**
     * jaudiotagger edits the file in place on commit. Failures are only logged, and unlike the MP3
     * path there is no fallback writer.
     */
    private fun writeFLACMetadata(file: File, song: OnlineSong, coverData: ByteArray?, lyrics: String?) {
        Log.d(TAG, "Writing FLAC metadata for ${file.name}")
        try {
            val audioFile = AudioFileIO.read(file)
            val tag = audioFile.tagOrCreateAndSetDefault
            
            tag.setField(FieldKey.TITLE, song.name)
            tag.setField(FieldKey.ARTIST, song.artist)
            if (song.album.isNotEmpty()) {
                tag.setField(FieldKey.ALBUM, song.album)
            }
            
            // Embed cover image with FLAC MetadataBlockDataPicture format
            if (coverData != null && coverData.isNotEmpty()) {
                try {
                    embedFlacCover(tag, coverData)
                    Log.d(TAG, "FLAC cover embedded for ${song.name}")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to embed FLAC cover: ${e.message}")
                    e.printStackTrace()
                }
            }
            
            // Embed lyrics (LYRICS field)
            if (lyrics != null && lyrics.isNotBlank()) {
                try {
                    tag.setField(FieldKey.LYRICS, lyrics)
                    Log.d(TAG, "FLAC lyrics embedded: ${lyrics.length} characters")
                } catch (e: Exception) {
                    Log.e(TAG, "Failed to embed FLAC lyrics: ${e.message}")
                    e.printStackTrace()
                }
            }
            
            audioFile.commit()
            Log.d(TAG, "FLAC metadata written for ${song.name}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to write FLAC metadata: ${e.message}")
            e.printStackTrace()
        }
    }

    private fun embedFlacCover(tag: Tag, coverData: ByteArray) {
        // Decode image to get dimensions
        val options = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        // inJustDecodeBounds reads only the image header. If the bytes cannot be decoded, outWidth
        // and outHeight come back as -1, and those values are stored in the picture block.
        BitmapFactory.decodeByteArray(coverData, 0, coverData.size, options)
        
        val width = options.outWidth
        val height = options.outHeight
        val colorDepth = 24
        val mimeType = "image/jpeg"
        
        Log.d(TAG, "Cover image size: ${width}x${height}, ${coverData.size} bytes")
        
        // METADATA_BLOCK_PICTURE layout:
        // - Picture type (4 bytes): 3 = cover front
        // - MIME type length (4 bytes)
        // - MIME type (variable)
        // - Description length (4 bytes)
        // - Description (variable)
        // - Width (4 bytes)
        // - Height (4 bytes)
        // - Color depth (4 bytes)
        // - Colors used (4 bytes)
        // - Data length (4 bytes)
        // - Data (variable)
        
        when (tag) {
            is FlacTag -> {
                // Use FlacTag's addField method with MetadataBlockDataPicture
                try {
                    // The arguments are image data, picture type, MIME type, empty description,
                    // width, height, colour depth, and zero indexed colours.
                    val metadataBlockDataPicture = MetadataBlockDataPicture(
                        coverData,
                        3,
                        mimeType,
                        "",
                        width,
                        height,
                        colorDepth,
                        0
                    )
                    tag.addField(metadataBlockDataPicture)
                    Log.d(TAG, "FLAC cover set via MetadataBlockDataPicture")
                } catch (e: Exception) {
                    Log.e(TAG, "MetadataBlockDataPicture failed: ${e.message}, trying alternative method")
                    try {
                        val pictureData = buildMetadataBlockPicture(coverData, width, height, mimeType)
                        // The fallback stores the same block, Base64-encoded by
                        // buildMetadataBlockPicture, as a Vorbis comment field.
                        tag.vorbisCommentTag.setField("METADATA_BLOCK_PICTURE", pictureData)
                        Log.d(TAG, "FLAC cover set via METADATA_BLOCK_PICTURE fallback")
                    } catch (e2: Exception) {
                        Log.e(TAG, "METADATA_BLOCK_PICTURE fallback also failed: ${e2.message}")
                    }
                }
            }
            else -> {
                Log.w(TAG, "Unknown tag type: ${tag.javaClass.simpleName}, cannot embed cover")
            }
        }
    }

    /**
     * Every integer is a 4-byte big-endian value. clear() resets the shared buffer's position so
     * each putInt overwrites the same four bytes before array() is written out. For "image/jpeg"
     * (10 bytes) and a 1000-byte image, the block is 4+4+10+4+4+4+4+4+4+1000 = 1042 bytes, which
     * Base64 turns into 1392 characters.
     */
    private fun buildMetadataBlockPicture(coverData: ByteArray, width: Int, height: Int, mimeType: String): String {
        // Build the METADATA_BLOCK_PICTURE binary format
        val bos = ByteArrayOutputStream()
        
        // Picture type: 3 = front cover
        val buffer4 = ByteBuffer.allocate(4).order(ByteOrder.BIG_ENDIAN)
        buffer4.clear()
        buffer4.putInt(3)
        bos.write(buffer4.array())
        
        // MIME type length
        buffer4.clear()
        // String length equals byte length only because the MIME type is ASCII, as encoded on the
        // next step.
        buffer4.putInt(mimeType.length)
        bos.write(buffer4.array())
        
        // MIME type (ASCII)
        bos.write(mimeType.toByteArray(Charsets.US_ASCII))
        
        // Description length (empty)
        buffer4.clear()
        buffer4.putInt(0)
        bos.write(buffer4.array())
        
        // Width
        buffer4.clear()
        buffer4.putInt(width)
        bos.write(buffer4.array())
        
        // Height
        buffer4.clear()
        buffer4.putInt(height)
        bos.write(buffer4.array())
        
        // Color depth (24 bits)
        buffer4.clear()
        buffer4.putInt(24)
        bos.write(buffer4.array())
        
        // Colors used (0 for non-indexed)
        buffer4.clear()
        buffer4.putInt(0)
        bos.write(buffer4.array())
        
        // Data length
        buffer4.clear()
        buffer4.putInt(coverData.size)
        bos.write(buffer4.array())
        
        // Data
        bos.write(coverData)
        
        // Base64 encode for Vorbis comment
        return android.util.Base64.encodeToString(bos.toByteArray(), android.util.Base64.NO_WRAP)
    }

    /**
     * Sets only title, artist and album. It is used for files that are neither MP3 nor FLAC and as
     * the MP3 fallback; errors are logged and swallowed.
     */
    private fun writeOtherMetadata(file: File, song: OnlineSong) {
        // Basic tags via jaudiotagger
        Log.d(TAG, "Writing metadata for ${file.name}")
        try {
            val audioFile = AudioFileIO.read(file)
            val tag = audioFile.tagOrCreateAndSetDefault
            
            tag.setField(FieldKey.TITLE, song.name)
            tag.setField(FieldKey.ARTIST, song.artist)
            if (song.album.isNotEmpty()) {
                tag.setField(FieldKey.ALBUM, song.album)
            }
            audioFile.commit()
            Log.d(TAG, "Metadata written for ${song.name}")
        } catch (e: Exception) {
            Log.e(TAG, "Failed to write metadata: ${e.message}")
            e.printStackTrace()
        }
    }

    /**
     * Returns the whole body in memory. A non-2xx status or any exception gives null, which
     * writeMetadata treats as no cover.
     */
    private fun downloadCoverImage(url: String): ByteArray? {
        return try {
            val request = Request.Builder()
                .url(url)
                .header("User-Agent", "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36")
                .build()
            val response = httpClient.newCall(request).execute()
            Log.d(TAG, "Cover download response: ${response.code} for $url")
            if (response.isSuccessful) {
                val bytes = response.body?.bytes()
                Log.d(TAG, "Cover downloaded: ${bytes?.size ?: 0} bytes, content-type: ${response.header("Content-Type")}")
                bytes
            } else {
                response.close()
                Log.e(TAG, "Cover download failed: ${response.code} ${response.message}")
                null
            }
        } catch (e: Exception) {
            Log.e(TAG, "Failed to download cover: ${e.message}")
            e.printStackTrace()
            null
        }
    }

    /**
     * Sends one HEAD request per option, in order. A 2xx or 302 marks a quality as available, and
     * an exception marks it unavailable. For example, if only 320k and 128k answer, just those two
     * are returned, and if none answer, the full QUALITY_OPTIONS list is returned so the caller
     * always has choices.
     */
    suspend fun checkAvailableQualities(song: OnlineSong): List<Pair<String, String>> {
        val availableQualities = mutableListOf<Pair<String, String>>()
        
        withContext(Dispatchers.IO) {
            val baseUrl = ApiClient.getBaseUrl()
            for ((quality, label) in QUALITY_OPTIONS) {
                try {
                    val apiUrl = "$baseUrl/api/?source=${song.platform}&id=${song.id}&type=url&br=$quality"
                    val request = Request.Builder()
                        .url(apiUrl)
                        .head()
                        .build()
                    
                    val response = httpClient.newCall(request).execute()
                    if (response.isSuccessful || response.code == 302) {
                        availableQualities.add(quality to label)
                        Log.d(TAG, "Quality $quality available for ${song.name}")
                    }
                    response.close()
                } catch (e: Exception) {
                    Log.d(TAG, "Quality $quality not available: ${e.message}")
                }
            }
        }
        
        return if (availableQualities.isEmpty()) QUALITY_OPTIONS else availableQualities
    }

    /**
     * Cancels the scope shared by all downloads and queue steps; it is meant to be called when the
     * manager is no longer used.
     */
    fun release() {
        scope.cancel()
    }
}
