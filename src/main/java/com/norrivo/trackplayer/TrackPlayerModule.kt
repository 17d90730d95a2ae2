/*
 * Connects React Native JavaScript to a player held in `controller`, and registers the module as a
 * listener so player callbacks become emitted JS events. `setupPlayer` must be called first: it
 * stores the `PlayerConfig`, connects to `TrackPlayerPlaybackService`, and puts the player into
 * `controller` only once the connection future completes. Until then, and after `destroy`, player
 * calls are skipped and synchronous queries return defaults. Queue edits call the player's list
 * methods and then emit `QueueChangedEvent`. Transport, seeking, sleep timer, preload and refresh
 * requests are sent as `"trackplayer.*"` action strings, with any arguments in a `Bundle`.
 */
package com.norrivo.trackplayer

import android.content.ComponentName
import android.content.Context
import android.net.Uri
import android.os.Bundle

import androidx.media3.session.K_2
import androidx.media3.session.Z7_2
import androidx.media3.session.e8_2

import b8.e_2

import com.norrivo.trackplayer.extensions.emitEvent
import com.norrivo.trackplayer.models.BrowseTree
import com.norrivo.trackplayer.models.IsPlayingChangedEvent
import com.norrivo.trackplayer.models.MediaHeaders
import com.norrivo.trackplayer.models.MediaItemTransitionEvent
import com.norrivo.trackplayer.models.MediaMetadataChangedEvent
import com.norrivo.trackplayer.models.PlaybackErrorEvent
import com.norrivo.trackplayer.models.PlaybackStateChangedEvent
import com.norrivo.trackplayer.models.PlayerConfig
import com.norrivo.trackplayer.models.QueueChangedEvent
import com.norrivo.trackplayer.models.TrackPlayerMediaItem
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.ReactMethod
import com.facebook.react.bridge.ReadableArray
import com.facebook.react.bridge.ReadableMap
import com.facebook.react.bridge.ReadableType
import com.facebook.react.bridge.WritableArray
import com.facebook.react.bridge.WritableMap

import f0.L_2
import f0.S_2
import f0.X_2
import f0.Z_2

import java.util.concurrent.Executors

import m0.m_2

import org.json.JSONObject

/**
 * Bridges TrackPlayer to JS.
 * Implements [Z_2.d_2] directly so player callbacks are forwarded to JS
 * as events.
 */
class TrackPlayerModule(
    private val context: ReactApplicationContext,
) : TrackPlayerSpec(context),
    Z_2.d_2 {

    companion object {
        const val NAME = "TrackPlayer"
        /**
         * Name of the preferences file that `getSleepTimer` reads its saved `"sleep_timer_state"`
         * JSON from.
         */
        const val PLAYER_PREFS_NAME = "TrackPlayerPrefs"
    }

    /**
     * Holds the player, or null before `setupPlayer` completes and after `destroy`. `run` blocks
     * receive it as a nullable `this`, hence the `this?.` calls. `sync` blocks return a value
     * computed from it.
     */
    private val controller = MainThreadMediaController()
    /**
     * Last metadata event sent to JS. `onMediaMetadataChanged` compares against it to drop
     * repeats, and `onMediaItemTransition` resets it to null.
     */
    private var lastMediaMetadata: MediaMetadataChangedEvent? = null

    override fun getName(): String = NAME

    /**
     * Buckets the integer in `error.g` into four labels for `PlaybackErrorEvent`. Ranges are
     * inclusive. For example, 2005 gives "source", 4003 gives "renderer", and 2009 or 1001 match
     * nothing and give "unknown".
     */
    private fun classifyError(error: X_2): String = when (error.g) {
        1002,
        1003,
        2000,
        2001,
        2002,
        -> "network"

        in 2003..2008,
        in 3001..3004,
        in 6000..6008,
        -> "source"

        in 4001..4006,
        in 5001..5004,
        -> "renderer"

        else -> "unknown"
    }

    /**
     * Accepts `"url"` either as a plain string or as a map carrying `"uri"`. A missing key, any
     * other type, or a null uri yields null. Callers such as `preload` then return without doing
     * anything.
     */
    private fun extractUrl(item: ReadableMap): String? {
        if (!item.hasKey("url")) return null
        val urlDyn = item.getDynamic("url")
        val url = when (urlDyn.type) {
            ReadableType.String -> urlDyn.asString()
            ReadableType.Map -> item.getMap("url")?.getString("uri")
            else -> null
        } ?: return null
        // Every non-null url goes through `resolveAssetUrl`, so the string sent to the player may
        // differ from the one JS passed.
        return TrackPlayerMediaItem.resolveAssetUrl(context, url)
    }

    /**
     * Converts each map in the array into a player item in order. Null entries are skipped, so the
     * result can be shorter than the input, and later items shift to lower positions.
     */
    private fun readableArrayToMediaItems(data: ReadableArray): MutableList<L_2> {
        val mediaItems = mutableListOf<L_2>()
        for (i in 0 until data.size()) {
            val item = data.getMap(i) ?: continue
            mediaItems.add(TrackPlayerMediaItem.fromReadableMap(item).asMediaItem(context))
        }
        return mediaItems
    }

    // ======== Lifecycle ========

    @ReactMethod
    override fun setupPlayer(map: ReadableMap) {
        // The config is stored before the connection is started, so it is already saved by the
        // time the completion callback below runs.
        PlayerConfig.fromReadableMap(map).store(context)
        controller.run {
            val sessionToken = e8_2(
                context,
                ComponentName(context, TrackPlayerPlaybackService::class.java),
            )

            // The call chain returns a future. Its completion callback is registered on the next
            // line together with the executor returned by `s_2.a()`.
            val controllerFuture = K_2.a_2(context, sessionToken).b()
            controllerFuture.a({
                // `get()` is called inside the completion callback, after the future has finished.
                val player = controllerFuture.get() as K_2
                player.addListener(this@TrackPlayerModule)
                // From here on, `run` and `sync` blocks see a non-null player.
                controller.set(player)

                // Sends the same browse tree action that `setBrowseTree` sends. This covers a tree
                // stored before any player was connected.
                player.o(
                    Z7_2(
                        "trackplayer.update_browse_tree",
                        Bundle.EMPTY,
                    ),
                    Bundle.EMPTY,
                )
            }, com.google.common.util.concurrent.s_2.a())
        }
    }

    @ReactMethod
    override fun destroy() {
        controller.run {
            // The listener is removed before the player is released, and `controller` is cleared
            // so later calls fall through their null checks.
            this?.removeListener(this@TrackPlayerModule)
            this?.release()
            controller.set(null)
        }
        // Runs whether or not a player was held.
        MediaHeaders.clear()
    }

    // ======== Queue ========

    @ReactMethod
    override fun setMediaItem(map: ReadableMap) {
        // Replaces the queue with this single item and prepares it. `QueueChangedEvent` is emitted
        // even when no player is held.
        val mediaItem = TrackPlayerMediaItem.fromReadableMap(map)
        controller.run {
            this?.setMediaItem(mediaItem.asMediaItem(context))
            this?.prepare()
        }
        context.emitEvent(QueueChangedEvent())
    }

    @ReactMethod
    override fun setMediaItems(data: ReadableArray, startIndex: Double) {
        val mediaItems = readableArrayToMediaItems(data)
        controller.run {
            // JS numbers arrive as `Double` and `toInt` truncates, so 2.9 becomes index 2. The
            // `0L` argument gives the starting position.
            this?.setMediaItems(mediaItems, startIndex.toInt(), 0L)
            this?.prepare()
        }
        context.emitEvent(QueueChangedEvent())
    }

    @ReactMethod
    override fun addMediaItem(map: ReadableMap) {
        // The item is converted before entering the `run` block, so conversion happens even if no
        // player is held.
        val mediaItem = TrackPlayerMediaItem.fromReadableMap(map).asMediaItem(context)
        controller.run { this?.addMediaItem(mediaItem) }
        context.emitEvent(QueueChangedEvent())
    }

    @ReactMethod
    override fun addMediaItems(data: ReadableArray) {
        val mediaItems = readableArrayToMediaItems(data)
        controller.run { this?.addMediaItems(mediaItems) }
        context.emitEvent(QueueChangedEvent())
    }

    @ReactMethod
    override fun insertMediaItem(index: Double, map: ReadableMap) {
        val mediaItem = TrackPlayerMediaItem.fromReadableMap(map).asMediaItem(context)
        // `index` is truncated toward zero. For example, 1.7 inserts at 1.
        controller.run { this?.addMediaItem(index.toInt(), mediaItem) }
        context.emitEvent(QueueChangedEvent())
    }

    @ReactMethod
    override fun insertMediaItems(index: Double, data: ReadableArray) {
        val mediaItems = readableArrayToMediaItems(data)
        // Null entries dropped by `readableArrayToMediaItems` do not take up positions, so later
        // items land at `index` onward in order.
        controller.run { this?.addMediaItems(index.toInt(), mediaItems) }
        context.emitEvent(QueueChangedEvent())
    }

    @ReactMethod
    override fun replaceMediaItem(index: Double, map: ReadableMap) {
        val mediaItem = TrackPlayerMediaItem.fromReadableMap(map).asMediaItem(context)
        controller.run { this?.replaceMediaItem(index.toInt(), mediaItem) }
        context.emitEvent(QueueChangedEvent())
    }

    @ReactMethod
    override fun moveMediaItem(fromIndex: Double, toIndex: Double) {
        // Both positions are truncated separately before the move.
        controller.run { this?.moveMediaItem(fromIndex.toInt(), toIndex.toInt()) }
        context.emitEvent(QueueChangedEvent())
    }

    @ReactMethod
    override fun removeMediaItem(index: Double) {
        controller.run { this?.removeMediaItem(index.toInt()) }
        context.emitEvent(QueueChangedEvent())
    }

    @ReactMethod
    override fun removeMediaItems(fromIndex: Double, toIndex: Double) {
        // The two bounds are passed through as truncated integers, with no range check here.
        controller.run { this?.removeMediaItems(fromIndex.toInt(), toIndex.toInt()) }
        context.emitEvent(QueueChangedEvent())
    }

    @ReactMethod
    override fun clear() {
        controller.run { this?.clearMediaItems() }
        context.emitEvent(QueueChangedEvent())
    }

    @ReactMethod
    override fun skipToIndex(index: Double) {
        controller.run {
            if (this == null) return@run
            // Out-of-range requests are ignored silently. With 3 items, indices 3 and -1 do
            // nothing, while 0 to 2 jump to position 0 ms of that item.
            if (index.toInt() >= 0 && index.toInt() < mediaItemCount) {
                seekTo(index.toInt(), 0L)
            }
        }
    }

    @ReactMethod
    override fun updateMetadata(index: Double, metadata: ReadableMap) {
        controller.run {
            if (this == null) return@run
            val idx = index.toInt()
            // Out-of-range indices return without an error or event.
            if (idx < 0 || idx >= mediaItemCount) return@run
            val existing = getMediaItemAt(idx)
            // The builder starts from `existing.e`. Only keys present in `metadata` add a builder
            // call, so absent keys leave the copied values alone.
            val mediaMetadata = S_2.b_2()
                .M(existing.e)
                .apply {
                    if (metadata.hasKey("title")) r0(metadata.getString("title"))
                    if (metadata.hasKey("artist")) R(metadata.getString("artist"))
                    if (metadata.hasKey("albumTitle")) Q(metadata.getString("albumTitle"))
                    // A present `"artworkUrl"` with a null value passes null rather than being
                    // skipped.
                    if (metadata.hasKey("artworkUrl")) {
                        val artwork = metadata.getString("artworkUrl")
                        T(if (artwork != null) Uri.parse(artwork) else null)
                    }
                }
                .K()
            // The updated item is rebuilt from `existing` with the new metadata and written back
            // at the same index. Unlike the queue methods, no `QueueChangedEvent` is emitted.
            val updated = existing.a()
                .e(mediaMetadata)
                .a()
            replaceMediaItem(idx, updated)
        }
    }

    // ======== Playback ========

    @ReactMethod
    override fun play() {
        // Play is not called directly. The `"trackplayer.play"` action string is sent with empty
        // bundles, and whatever receives that string does the work.
        controller.run { this?.o(
                Z7_2(
                    "trackplayer.play",
                    Bundle.EMPTY,
                ),
                Bundle.EMPTY,
            ) }
    }

    @ReactMethod
    override fun pause() {
        controller.run { this?.o(
                Z7_2(
                    "trackplayer.pause",
                    Bundle.EMPTY,
                ),
                Bundle.EMPTY,
            ) }
    }

    @ReactMethod
    override fun stop() {
        controller.run { this?.o(
                Z7_2(
                    "trackplayer.stop",
                    Bundle.EMPTY,
                ),
                Bundle.EMPTY,
            ) }
    }

    @ReactMethod
    override fun seekTo(position: Double) {
        controller.run {
            val args = Bundle()
            // JS passes seconds, and the action receives whole milliseconds. For example, 12.3456
            // s becomes 12345 ms, because `toLong` truncates the 12345.6.
            args.putLong("positionMs", (position * 1000).toLong())
            this?.o(
                Z7_2(
                    "trackplayer.seek_to",
                    Bundle.EMPTY,
                ),
                args,
            )
        }
    }

    @ReactMethod
    override fun seekBy(offset: Double) {
        controller.run {
            val args = Bundle()
            // Unlike `seekTo`, the offset stays in seconds as a double, and its sign is kept for
            // backward seeks.
            args.putDouble("offsetSeconds", offset)
            this?.o(
                Z7_2(
                    "trackplayer.seek_by",
                    Bundle.EMPTY,
                ),
                args,
            )
        }
    }

    @ReactMethod
    override fun seekToLiveEdge() {
        controller.run { this?.o(
                Z7_2(
                    "trackplayer.seek_to_live_edge",
                    Bundle.EMPTY,
                ),
                Bundle.EMPTY,
            ) }
    }

    @ReactMethod
    override fun retry() {
        // Calls only `prepare` on the current queue. The position and items are left unchanged.
        controller.run { this?.prepare() }
    }

    @ReactMethod
    override fun skipToNext() {
        controller.run { this?.o(
                Z7_2(
                    "trackplayer.seek_to_next",
                    Bundle.EMPTY,
                ),
                Bundle.EMPTY,
            ) }
    }

    @ReactMethod
    override fun skipToPrevious() {
        controller.run { this?.o(
                Z7_2(
                    "trackplayer.seek_to_previous",
                    Bundle.EMPTY,
                ),
                Bundle.EMPTY,
            ) }
    }

    // ======== Playback state queries ========

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun getPlaybackState(): String = controller.sync {
        // The same 2/3/4 mapping as `onPlaybackStateChanged`. Keep the two in step so queried and
        // emitted states agree. With no player, the result is "idle".
        when (this@sync?.playbackState) {
            2 -> "buffering"
            3 -> "ready"
            4 -> "ended"
            else -> "idle"
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun isPlaying(): Boolean = controller.sync { this@sync?.isPlaying ?: false }

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun getProgress(): WritableMap = controller.sync {
        val map = Arguments.createMap()
        // With no player, all four fields are 0.0 so JS always gets the same shape.
        if (this@sync == null) {
            map.putDouble("position", 0.0)
            map.putDouble("duration", 0.0)
            map.putDouble("buffered", 0.0)
            map.putDouble("cached", 0.0)
            return@sync map
        }
        // Positions are read in milliseconds and reported in seconds, so 90500 ms becomes 90.5.
        val durationMs = duration
        map.putDouble("position", currentPosition / 1000.0)
        map.putDouble("duration", durationMs.toDouble() / 1000.0)
        map.putDouble("buffered", bufferedPosition / 1000.0)

        val cache = TrackPlayerPlaybackService.Companion.sharedCache
        // The cache key is the current item's `b.a` as a string. With no current item, the key is
        // null and "cached" is 0.
        val cacheKey = currentMediaItem?.b?.a?.toString()
        // A positive duration is required because `cachedMs` scales by it.
        if (cache == null || cacheKey == null || durationMs <= 0) {
            map.putDouble("cached", 0.0)
        } else {
            val contentLength = m_2.a(cache.c(cacheKey))
            // A positive content length guards the division below.
            if (contentLength > 0) {
                val cachedBytes = cache.d(cacheKey, 0L, contentLength)
                // Estimates the playable time cached from the byte fraction. For example,
                // 2,500,000 of 10,000,000 bytes with a 200000 ms duration gives 50000 ms, reported
                // as 50.0.
                val cachedMs = (cachedBytes.toDouble() / contentLength.toDouble()) * durationMs
                map.putDouble("cached", cachedMs / 1000.0)
            } else {
                map.putDouble("cached", 0.0)
            }
        }
        map
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun getRepeatMode(): String = controller.sync {
        // Integers 1 and 2 map to "one" and "all". Any other value, including a missing player,
        // maps to "off".
        when (this@sync?.repeatMode) {
            1 -> "one"
            2 -> "all"
            else -> "off"
        }
    }

    @ReactMethod
    override fun setRepeatMode(mode: String) {
        controller.run {
            // The inverse of `getRepeatMode`. Any unrecognised string sets 0, which reads back as
            // "off".
            this?.repeatMode = when (mode) {
                "one" -> 1
                "all" -> 2
                else -> 0
            }
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun isShuffleEnabled(): Boolean = controller.sync { this@sync?.shuffleModeEnabled ?: false }

    @ReactMethod
    override fun setShuffleEnabled(enabled: Boolean) {
        controller.run { this?.shuffleModeEnabled = enabled }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun getPlaybackSpeed(): Double = controller.sync { this@sync?.playbackParameters?.a?.toDouble() ?: 1.0 }

    @ReactMethod
    override fun setPlaybackSpeed(speed: Double) {
        controller.run { this?.setPlaybackSpeed(speed.toFloat()) }
    }

    @ReactMethod
    override fun setVolume(volume: Double) {
        // The value passed is `e_2.i` of the float volume with bounds 0f and 1f, not the raw
        // number from JS.
        controller.run { this?.volume = e_2.i(volume.toFloat(), 0f, 1f) }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun getVolume(): Double = controller.sync { this@sync?.volume?.toDouble() ?: 1.0 }

    // ======== Queue queries ========

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun getActiveMediaItem(): WritableMap? = controller.sync {
        this@sync?.currentMediaItem?.let {
            TrackPlayerMediaItem.fromMediaItem(it).toWritableMap()
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun getActiveMediaItemIndex(): Double? = controller.sync {
        // Returns null, not 0, when there is no player or the queue is empty, so JS can tell
        // "nothing active" apart from the first item.
        if (this@sync == null || mediaItemCount == 0) return@sync null
        this@sync.currentMediaItemIndex.toDouble()
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun getQueue(): WritableArray = controller.sync {
        val array = Arguments.createArray()
        if (this@sync != null) {
            // Walks every queue position in order, so the array index matches the player's item
            // index.
            for (i in 0 until this@sync.mediaItemCount) {
                val item = getMediaItemAt(i)
                array.pushMap(TrackPlayerMediaItem.fromMediaItem(item).toWritableMap())
            }
        }
        array
    }

    // ======== Sleep timer ========

    @ReactMethod
    override fun sleepAfterTime(seconds: Double, fadeOutSeconds: Double) {
        controller.run {
            val args = Bundle()
            args.putDouble("seconds", seconds)
            args.putDouble("fadeOutSeconds", fadeOutSeconds)
            this?.o(
                Z7_2(
                    "trackplayer.sleep_after_time",
                    Bundle.EMPTY,
                ),
                args,
            )
        }
    }

    @ReactMethod
    override fun sleepAfterMediaItemAtIndex(index: Double) {
        controller.run {
            val args = Bundle()
            args.putInt("index", index.toInt())
            this?.o(
                Z7_2(
                    "trackplayer.sleep_after_media_item",
                    Bundle.EMPTY,
                ),
                args,
            )
        }
    }

    @ReactMethod
    override fun cancelSleepTimer() {
        controller.run {
            this?.o(
                Z7_2(
                    "trackplayer.cancel_sleep_timer",
                    Bundle.EMPTY,
                ),
                Bundle.EMPTY,
            )
        }
    }

    @ReactMethod(isBlockingSynchronousMethod = true)
    override fun getSleepTimer(): WritableMap? {
        val prefs = context.getSharedPreferences(PLAYER_PREFS_NAME, Context.MODE_PRIVATE)
        // A missing or null state returns null, which means no sleep timer.
        val stateJson = prefs.getString("sleep_timer_state", null) ?: return null
        return try {
            val obj = JSONObject(stateJson)
            val type = obj.getString("type")
            val map = Arguments.createMap()
            map.putString("type", type)
            // Only `"time"` reads `remainingSeconds` and `fadeOutSeconds`. Every other type is
            // read as index-based.
            when (type) {
                "time" -> {
                    map.putDouble("remainingSeconds", obj.getDouble("remainingSeconds"))
                    map.putDouble("fadeOutSeconds", obj.getDouble("fadeOutSeconds"))
                }
                else -> {
                    map.putInt("index", obj.getInt("index"))
                }
            }
            map
        } catch (e: Exception) {
            // Malformed JSON, a missing `"type"`, or a missing field for the chosen type all
            // produce null instead of throwing into JS.
            null
        }
    }

    // ======== Preloading ========

    @ReactMethod
    override fun preload(item: ReadableMap, duration: Double) {
        // Returns silently if no usable url can be extracted.
        val url = extractUrl(item) ?: return
        controller.run {
            val args = Bundle()
            args.putString("uri", url)
            this?.o(
                Z7_2(
                    "trackplayer.preload",
                    Bundle.EMPTY,
                ),
                args,
            )
        }
    }

    @ReactMethod
    override fun cancelPreload(item: ReadableMap) {
        // Sends the same resolved url form as `preload`, so both calls name the item with the same
        // string.
        val url = extractUrl(item) ?: return
        controller.run {
            val args = Bundle()
            args.putString("uri", url)
            this?.o(
                Z7_2(
                    "trackplayer.cancel_preload",
                    Bundle.EMPTY,
                ),
                args,
            )
        }
    }

    // ======== Cache ========

    @ReactMethod
    override fun clearCache() {
        // Clearing runs off the calling thread, on a single-thread executor of its own that is
        // shut down once the clearing is done.
        Executors.newSingleThreadExecutor().apply {
            execute {
                TrackPlayerPlaybackService.Companion.clearCache()
            }
            // `shutdown()` returns at once. The already queued clear still runs, and no further
            // tasks are accepted.
            shutdown()
        }
    }

    // ======== Commands ========

    @ReactMethod
    override fun setCommands(commands: ReadableMap) {
        // Loads the stored config, merges in the new commands, and stores it again. The action
        // sent next carries no arguments of its own.
        PlayerConfig()
            .load(context)
            .withCommands(commands)
            .store(context)
        controller.run { this?.o(
                Z7_2(
                    "trackplayer.update_commands",
                    Bundle.EMPTY,
                ),
                Bundle.EMPTY,
            ) }
    }

    // ======== Headers ========

    @ReactMethod
    override fun updateProgressSyncHeaders(headers: ReadableMap) {
        val config = PlayerConfig().load(context)
        val headersMap = mutableMapOf<String, String>()
        val iter = headers.keySetIterator()
        while (iter.hasNextKey()) {
            val key = iter.nextKey()
            // Keys whose value reads as null are left out of the map.
            val value = headers.getString(key)
            if (value != null) {
                headersMap[key] = value
            }
        }
        // The new map replaces the stored headers entirely. Keys sent earlier but missing now are
        // dropped.
        config.copy(headers = headersMap).store(context)
        controller.run { this?.o(
                Z7_2(
                    "trackplayer.update_progress_sync_headers",
                    Bundle.EMPTY,
                ),
                Bundle.EMPTY,
            ) }
    }

    // ======== Browse tree ========

    @ReactMethod
    override fun setBrowseTree(categories: ReadableArray) {
        // The tree is stored even with no player. `setupPlayer` sends the same action after
        // connecting.
        BrowseTree.fromReadableArray(categories).store(context)
        controller.run { this?.o(
                Z7_2(
                    "trackplayer.update_browse_tree",
                    Bundle.EMPTY,
                ),
                Bundle.EMPTY,
            ) }
    }

    // ======== Player.Listener -> event emission ========

    override fun onPlaybackStateChanged(playbackState: Int) {
        // Must match the mapping in `getPlaybackState`.
        val stateString = when (playbackState) {
            2 -> "buffering"
            3 -> "ready"
            4 -> "ended"
            else -> "idle"
        }
        context.emitEvent(PlaybackStateChangedEvent(stateString))
    }

    override fun onIsPlayingChanged(isPlaying: Boolean) {
        context.emitEvent(IsPlayingChangedEvent(isPlaying))
    }

    override fun onMediaItemTransition(mediaItem: L_2?, reason: Int) {
        // Reset on every transition, so a new item whose metadata equals the previous item's is
        // still emitted.
        lastMediaMetadata = null
        // With no player in `controller`, the transition event is not emitted because the index
        // cannot be read.
        val ctrl = controller.get() ?: return
        val item = mediaItem?.let { TrackPlayerMediaItem.fromMediaItem(it).toWritableMap() }
        context.emitEvent(MediaItemTransitionEvent(item, ctrl.currentMediaItemIndex))
    }

    override fun onPlayerError(error: X_2) {
        // Falls back to a fixed text when the error carries no message. The category comes from
        // `classifyError`.
        val message = error.message ?: "Unknown playback error"
        context.emitEvent(PlaybackErrorEvent(classifyError(error), message))
    }

    override fun onMediaMetadataChanged(mediaMetadata: S_2) {
        val event = MediaMetadataChangedEvent(
            title = mediaMetadata.a?.toString(),
            artist = mediaMetadata.b?.toString(),
            albumTitle = mediaMetadata.c?.toString(),
            artworkUri = mediaMetadata.m?.toString(),
            genre = mediaMetadata.F?.toString(),
        )
        // An update in which all five read fields are null is not sent.
        if (event.title == null &&
            event.artist == null &&
            event.albumTitle == null &&
            event.artworkUri == null &&
            event.genre == null
        ) return
        // Uses the event's `equals`, so an identical repeat is dropped and `lastMediaMetadata`
        // keeps the earlier instance.
        if (event == lastMediaMetadata) return
        lastMediaMetadata = event
        context.emitEvent(event)
    }

    // ======== Event emitter stubs ========

    override fun addListener(eventType: String) {}

    /**
     * Neither method keeps any listener bookkeeping. The `emitEvent` calls above do not depend on
     * them.
     */
    override fun removeListeners(count: Double) {}
}
