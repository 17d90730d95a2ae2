/*
 * Builds one ExoPlayer for music in onCreate, wraps it in a MediaSession whose session activity
 * opens PlayerActivity, and returns that same session to every controller through onGetSession.
 * The player's audio session id is kept in a static field and pushed to a static listener, so a
 * listener set before or after the player is built still receives it. The player must exist before
 * the session is built, because the session wraps it. onDestroy releases the player first, then
 * the session.
 */
package com.pelnotra.app.service;

import kotlin.jvm.internal.Intrinsics;

import android.app.PendingIntent;
import android.content.Intent;

import androidx.media3.common.AudioAttributes;
import androidx.media3.common.C;
import androidx.media3.common.Player;
import androidx.media3.exoplayer.ExoPlayer;
import androidx.media3.session.MediaSession;
import androidx.media3.session.MediaSessionService;

import com.pelnotra.app.ui.activities.PlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class MusicService extends MediaSessionService {
    /**
     * Assigned in onCreate; onDestroy and onGetSession throw UninitializedPropertyAccessException
     * if it is still null.
     */
    public MediaSession mediaSession;
    public ExoPlayer player;
    /** Gets the player's audio session id (for the equalizer); see setAudioSessionListener. */
    private static Function1<? super Integer, Unit> audioSessionListener;
    /**
     * Stays 0 until onCreate reads it from the built player, so 0 means no id has been seen yet.
     */
    private static int audioSessionId;

    /** Hands the player's audio session id to {@code listener}: now if the player exists, else once it is built. */
    public static void setAudioSessionListener(Function1<? super Integer, Unit> listener) {
        audioSessionListener = listener;
        // With an id of 0 the call waits for onCreate, which invokes the listener right after the
        // player is built.
        if (audioSessionId != 0) listener.invoke(audioSessionId);
    }

    public static void removeAudioSessionListener() {
        // Only clears the static reference; the stored id stays, so a later
        // setAudioSessionListener call is invoked at once.
        audioSessionListener = null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setContentType(C.AUDIO_CONTENT_TYPE_MUSIC)
                .setUsage(C.USAGE_MEDIA)
                .build();
        // Throws NullPointerException if build() returned null, before any player is made.
        Intrinsics.checkNotNullExpressionValue(audioAttributes, "build(...)");
        // Passing true lets the player manage audio focus itself, and the noisy flag pauses
        // playback when audio output becomes noisy, as when headphones are unplugged.
        player = new ExoPlayer.Builder(this)
                .setAudioAttributes(audioAttributes, true)
                .setHandleAudioBecomingNoisy(true)
                .build();
        // Read straight after build so the listener below gets the id of this player.
        audioSessionId = player.getAudioSessionId();
        if (audioSessionListener != null) audioSessionListener.invoke(audioSessionId);
        ExoPlayer exoPlayer = player;
        if (exoPlayer == null) {
            // The helper always throws; the following throw null only marks the branch as ending.
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
        }
        // REPEAT_MODE_ALL loops the whole playlist, so playback wraps from the last item back to
        // the first.
        exoPlayer.setRepeatMode(Player.REPEAT_MODE_ALL);
        exoPlayer = player;
        if (exoPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
        }
        exoPlayer.setShuffleModeEnabled(false);
        Intent sessionIntent = new Intent(this, PlayerActivity.class);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // intent, while FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
        PendingIntent sessionActivityPi = PendingIntent.getActivity(this, 0, sessionIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        exoPlayer = player;
        if (exoPlayer == null) {
            Intrinsics.throwUninitializedPropertyAccessException("player");
            throw null;
        }
        // The session wraps this player, so commands from connected controllers act on it, and
        // tapping the session opens PlayerActivity.
        mediaSession = new MediaSession.Builder(this, exoPlayer).setSessionActivity(sessionActivityPi).build();
    }

    @Override
    public final void onDestroy() {
        MediaSession session = mediaSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }
        // getPlayer returns the ExoPlayer passed to the builder; it is released before the session
        // that wraps it.
        session.getPlayer().release();
        session.release();
        super.onDestroy();
    }

    @Override
    public final MediaSession onGetSession(MediaSession.ControllerInfo controllerInfo) {
        Intrinsics.checkNotNullParameter(controllerInfo, "controllerInfo");
        MediaSession session = mediaSession;
        if (session == null) {
            Intrinsics.throwUninitializedPropertyAccessException("mediaSession");
            throw null;
        }
        return session;
    }

}
