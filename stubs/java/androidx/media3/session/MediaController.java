// Stand-in for androidx.media3.session.MediaController (media3-session, not served here). It connects
// in-process to the session of the service its SessionToken names and drives that session's player.
package androidx.media3.session;

import android.content.Context;
import androidx.media3.common.MediaItem;
import androidx.media3.common.Player;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.ArrayList;
import java.util.List;

/**
 * Each command runs at once on the session's player in the calling thread, unlike media3, where a
 * controller sends commands to its session asynchronously and must be used on its application
 * thread.
 */
public final class MediaController implements Player {
    private final Player player;
    private final List<Listener> listeners = new ArrayList<>();

    private MediaController(Player player) {
        this.player = player;
    }

    public static final class Builder {
        private final SessionToken token;

        public Builder(Context context, SessionToken token) {
            this.token = token;
        }

        /** Connects at once (the service starts if it is not running); the future is already done. */
        public ListenableFuture<MediaController> buildAsync() {
            MediaSession session = MediaSessionService.connect(token.context, token.serviceComponent);
            return Futures.immediateFuture(new MediaController(session.getPlayer()));
        }
    }

    /** Disconnects: this controller's listeners hear no more from the session's player. */
    @Override
    public void release() {
        for (Listener listener : listeners) player.removeListener(listener);
        listeners.clear();
    }

    @Override
    public void addListener(Listener listener) {
        listeners.add(listener);
        // The listener sits on the session's player itself, so callbacks pass that player rather
        // than this controller, unlike media3.
        player.addListener(listener);
    }

    @Override
    public void removeListener(Listener listener) {
        listeners.remove(listener);
        player.removeListener(listener);
    }

    @Override public void setMediaItems(List<MediaItem> mediaItems, int startIndex, long startPositionMs) { player.setMediaItems(mediaItems, startIndex, startPositionMs); }
    @Override public void addMediaItem(MediaItem mediaItem) { player.addMediaItem(mediaItem); }
    @Override public void clearMediaItems() { player.clearMediaItems(); }
    @Override public int getMediaItemCount() { return player.getMediaItemCount(); }
    @Override public MediaItem getMediaItemAt(int index) { return player.getMediaItemAt(index); }
    @Override public MediaItem getCurrentMediaItem() { return player.getCurrentMediaItem(); }
    @Override public int getCurrentMediaItemIndex() { return player.getCurrentMediaItemIndex(); }
    @Override public void prepare() { player.prepare(); }
    @Override public void play() { player.play(); }
    @Override public void pause() { player.pause(); }
    @Override public boolean isPlaying() { return player.isPlaying(); }
    @Override public void seekTo(long positionMs) { player.seekTo(positionMs); }
    @Override public void seekTo(int mediaItemIndex, long positionMs) { player.seekTo(mediaItemIndex, positionMs); }
    @Override public boolean hasNextMediaItem() { return player.hasNextMediaItem(); }
    @Override public boolean hasPreviousMediaItem() { return player.hasPreviousMediaItem(); }
    @Override public void seekToNextMediaItem() { player.seekToNextMediaItem(); }
    @Override public void seekToPreviousMediaItem() { player.seekToPreviousMediaItem(); }
    @Override public long getCurrentPosition() { return player.getCurrentPosition(); }
    @Override public long getDuration() { return player.getDuration(); }
    @Override public int getRepeatMode() { return player.getRepeatMode(); }
    @Override public void setRepeatMode(int repeatMode) { player.setRepeatMode(repeatMode); }
    @Override public boolean getShuffleModeEnabled() { return player.getShuffleModeEnabled(); }
    @Override public void setShuffleModeEnabled(boolean shuffleModeEnabled) { player.setShuffleModeEnabled(shuffleModeEnabled); }
}
