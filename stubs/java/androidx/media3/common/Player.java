// Stand-in for androidx.media3.common.Player (media3-common, not served here): the queue, transport,
// position, repeat/shuffle and listener members that the project calls.
package androidx.media3.common;

import java.util.List;

public interface Player {
    int REPEAT_MODE_OFF = 0;
    int REPEAT_MODE_ONE = 1;
    int REPEAT_MODE_ALL = 2;

    int MEDIA_ITEM_TRANSITION_REASON_REPEAT = 0;
    int MEDIA_ITEM_TRANSITION_REASON_AUTO = 1;
    int MEDIA_ITEM_TRANSITION_REASON_SEEK = 2;
    int MEDIA_ITEM_TRANSITION_REASON_PLAYLIST_CHANGED = 3;

    interface Listener {
        default void onIsPlayingChanged(boolean isPlaying) {}

        /** The current item changed (null when the queue became empty). */
        default void onMediaItemTransition(MediaItem mediaItem, int reason) {}

        default void onRepeatModeChanged(int repeatMode) {}
    }

    void addListener(Listener listener);

    void removeListener(Listener listener);

    void setMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs);

    void addMediaItem(MediaItem mediaItem);

    void clearMediaItems();

    int getMediaItemCount();

    MediaItem getMediaItemAt(int index);

    /** Null when the queue is empty. */
    MediaItem getCurrentMediaItem();

    /** {@link C#INDEX_UNSET} when the queue is empty. */
    int getCurrentMediaItemIndex();

    void prepare();

    void play();

    void pause();

    boolean isPlaying();

    void seekTo(long positionMs);

    void seekTo(int mediaItemIndex, long positionMs);

    /** Repeat-one counts as repeat-off here, as for a user's skip. */
    boolean hasNextMediaItem();

    boolean hasPreviousMediaItem();

    void seekToNextMediaItem();

    void seekToPreviousMediaItem();

    long getCurrentPosition();

    /** The current item's duration in ms, or {@link C#TIME_UNSET} when unknown. */
    long getDuration();

    int getRepeatMode();

    void setRepeatMode(int repeatMode);

    boolean getShuffleModeEnabled();

    void setShuffleModeEnabled(boolean shuffleModeEnabled);

    void release();
}
