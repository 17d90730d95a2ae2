// Stand-in for androidx.media3.session.MediaSession (media3-session, not served here): a player with
// the activity that the session opens.
package androidx.media3.session;

import android.app.PendingIntent;
import android.content.Context;
import androidx.media3.common.Player;

public class MediaSession {
    private final Player player;
    private final PendingIntent sessionActivity;

    MediaSession(Player player, PendingIntent sessionActivity) {
        this.player = player;
        this.sessionActivity = sessionActivity;
    }

    public final Player getPlayer() { return player; }

    public final PendingIntent getSessionActivity() { return sessionActivity; }

    /**
     * Does nothing here; the library's release ends the session.
     */
    public final void release() {}

    /** A controller connecting to the session (all controllers are in-process here). */
    public static final class ControllerInfo {
        ControllerInfo() {}
    }

    public static final class Builder {
        private final Player player;
        private PendingIntent sessionActivity;

        public Builder(Context context, Player player) {
            this.player = player;
        }

        public Builder setSessionActivity(PendingIntent pendingIntent) {
            sessionActivity = pendingIntent;
            return this;
        }

        public MediaSession build() {
            return new MediaSession(player, sessionActivity);
        }
    }
}
