// Stand-in for androidx.media3.exoplayer.ExoPlayer (media3-exoplayer, not served here). The player it
// builds stands in for the device's audio output: it makes no sound, but keeps a real queue, state,
// clock-driven position and listeners (see ExoPlayerImpl).
package androidx.media3.exoplayer;

import android.content.Context;
import android.media.AudioManager;
import androidx.media3.common.AudioAttributes;
import androidx.media3.common.Player;

public interface ExoPlayer extends Player {
    int getAudioSessionId();

    final class Builder {
        private final Context context;

        public Builder(Context context) {
            this.context = context;
        }

        /** Nothing sounds here, so the attributes and focus handling have nothing to act on. */
        public Builder setAudioAttributes(AudioAttributes audioAttributes, boolean handleAudioFocus) {
            return this;
        }

        /** Nothing sounds here, so there is no output that could become noisy. */
        public Builder setHandleAudioBecomingNoisy(boolean handleAudioBecomingNoisy) {
            return this;
        }

        /**
         * This can run more than once here; the library's Builder throws on a second build.
         */
        public ExoPlayer build() {
            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            return new ExoPlayerImpl(audioManager.generateAudioSessionId());
        }
    }
}
