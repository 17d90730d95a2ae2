// Part of the stand-in for media3-exoplayer (not served here): the player that ExoPlayer.Builder builds.
// No sound: a queue with a current index, play/pause, a position that advances with
// SystemClock.uptimeMillis() while playing, the duration from the item's metadata, moving on when an
// item ends, next/previous under the repeat and shuffle modes, and listeners. Use it on the main thread.
package androidx.media3.exoplayer;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import androidx.media3.common.C;
import androidx.media3.common.MediaItem;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

final class ExoPlayerImpl implements ExoPlayer {
    private final int audioSessionId;
    private final List<Listener> listeners = new CopyOnWriteArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable itemEnded = this::onItemEnded;
    private final List<MediaItem> items = new ArrayList<>();
    /** The play order of the item indexes: shuffled while shuffle mode is on. */
    private final List<Integer> order = new ArrayList<>();
    private int index = C.INDEX_UNSET;
    private long positionMs;
    private long positionSetAt;
    private boolean prepared;
    private boolean playWhenReady;
    private boolean shuffle;
    private int repeatMode = REPEAT_MODE_OFF;

    ExoPlayerImpl(int audioSessionId) {
        this.audioSessionId = audioSessionId;
    }

    @Override public int getAudioSessionId() { return audioSessionId; }

    @Override public void addListener(Listener listener) { listeners.add(listener); }

    @Override public void removeListener(Listener listener) { listeners.remove(listener); }

    @Override
    public void setMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs) {
        change(MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED, () -> {
            items.clear();
            items.addAll(mediaItems);
            index = items.isEmpty() ? C.INDEX_UNSET : startIndex;
            positionMs = startPositionMs;
            reorder();
        });
    }

    @Override
    public void addMediaItem(MediaItem mediaItem) {
        change(MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED, () -> {
            items.add(mediaItem);
            if (index == C.INDEX_UNSET) index = 0;
            reorder();
        });
    }

    @Override
    public void clearMediaItems() {
        change(MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED, () -> {
            items.clear();
            index = C.INDEX_UNSET;
            positionMs = 0;
            reorder();
        });
    }

    @Override public int getMediaItemCount() { return items.size(); }

    @Override public MediaItem getMediaItemAt(int index) { return items.get(index); }

    @Override public MediaItem getCurrentMediaItem() { return index == C.INDEX_UNSET ? null : items.get(index); }

    @Override public int getCurrentMediaItemIndex() { return index; }

    @Override public void prepare() { change(MEDIA_ITEM_TRANSITION_REASON_SEEK, () -> prepared = true); }

    @Override public void play() { change(MEDIA_ITEM_TRANSITION_REASON_SEEK, () -> playWhenReady = true); }

    @Override public void pause() { change(MEDIA_ITEM_TRANSITION_REASON_SEEK, () -> playWhenReady = false); }

    @Override public boolean isPlaying() { return prepared && playWhenReady && index != C.INDEX_UNSET; }

    @Override public void seekTo(long positionMs) { seekTo(index, positionMs); }

    @Override
    public void seekTo(int mediaItemIndex, long positionMs) {
        change(MEDIA_ITEM_TRANSITION_REASON_SEEK, () -> {
            index = mediaItemIndex;
            this.positionMs = positionMs;
        });
    }

    @Override public boolean hasNextMediaItem() { return neighbour(1) != C.INDEX_UNSET; }

    @Override public boolean hasPreviousMediaItem() { return neighbour(-1) != C.INDEX_UNSET; }

    @Override
    public void seekToNextMediaItem() {
        if (hasNextMediaItem()) seekTo(neighbour(1), 0);
    }

    @Override
    public void seekToPreviousMediaItem() {
        if (hasPreviousMediaItem()) seekTo(neighbour(-1), 0);
    }

    @Override
    public long getCurrentPosition() {
        long position = positionMs + (isPlaying() ? SystemClock.uptimeMillis() - positionSetAt : 0);
        long duration = getDuration();
        return duration == C.TIME_UNSET ? position : Math.min(position, duration);
    }

    /**
     * The duration here comes from the item's metadata, while the library takes it from the loaded
     * media; an item without one here never ends, since change then posts no end callback.
     */
    @Override
    public long getDuration() {
        MediaItem item = getCurrentMediaItem();
        Long duration = item == null ? null : item.mediaMetadata.durationMs;
        return duration == null ? C.TIME_UNSET : duration;
    }

    @Override public int getRepeatMode() { return repeatMode; }

    /**
     * Listeners hear onRepeatModeChanged on every call here, even when the mode is unchanged; the
     * library tells them only of a real change.
     */
    @Override
    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
        for (Listener listener : listeners) listener.onRepeatModeChanged(repeatMode);
    }

    @Override public boolean getShuffleModeEnabled() { return shuffle; }

    @Override
    public void setShuffleModeEnabled(boolean shuffleModeEnabled) {
        shuffle = shuffleModeEnabled;
        reorder();
    }

    @Override
    public void release() {
        listeners.clear();
        pause();
    }

    /** The item {@code step} places away in play order, wrapping under repeat-all; INDEX_UNSET if none. */
    private int neighbour(int step) {
        int place = order.indexOf(index);
        if (place < 0) return C.INDEX_UNSET;
        place += step;
        if (place < 0 || place >= order.size()) {
            if (repeatMode != REPEAT_MODE_ALL) return C.INDEX_UNSET;
            place = (place + order.size()) % order.size();
        }
        return order.get(place);
    }

    private void reorder() {
        order.clear();
        for (int i = 0; i < items.size(); i++) order.add(i);
        if (shuffle) Collections.shuffle(order);
    }

    /** At an item's end: the same item again under repeat-one, else the next one, else stop there. */
    private void onItemEnded() {
        int next = repeatMode == REPEAT_MODE_ONE ? index : neighbour(1);
        if (next == C.INDEX_UNSET) {
            // When the last item ends, this stub clears playWhenReady; the library keeps it set
            // and moves to the ended state instead.
            pause();
        } else {
            change(next == index ? MEDIA_ITEM_TRANSITION_REASON_REPEAT : MEDIA_ITEM_TRANSITION_REASON_AUTO, () -> {
                index = next;
                positionMs = 0;
            });
        }
    }

    /** Runs a state change from the current position, then times the item's end and tells the listeners. */
    private void change(int reason, Runnable update) {
        positionMs = getCurrentPosition();
        positionSetAt = SystemClock.uptimeMillis();
        boolean wasPlaying = isPlaying();
        MediaItem oldItem = getCurrentMediaItem();
        update.run();
        handler.removeCallbacks(itemEnded);
        long duration = getDuration();
        if (isPlaying() && duration != C.TIME_UNSET) handler.postDelayed(itemEnded, Math.max(0, duration - positionMs));
        MediaItem item = getCurrentMediaItem();
        boolean playing = isPlaying();
        for (Listener listener : listeners) {
            if (item != oldItem || reason == MEDIA_ITEM_TRANSITION_REASON_REPEAT) listener.onMediaItemTransition(item, reason);
            if (playing != wasPlaying) listener.onIsPlayingChanged(playing);
        }
    }
}
