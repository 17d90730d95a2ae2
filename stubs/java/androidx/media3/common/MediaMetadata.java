// Stand-in for androidx.media3.common.MediaMetadata (media3-common, not served here): title, artist, duration.
package androidx.media3.common;

/**
 * Unlike the library's MediaMetadata, this stub has no field-by-field equals or hashCode, so
 * comparison is by identity.
 */
public final class MediaMetadata {
    public final CharSequence title;
    public final CharSequence artist;
    /** The item's duration in ms, or null when unknown. */
    public final Long durationMs;

    private MediaMetadata(Builder builder) {
        title = builder.title;
        artist = builder.artist;
        durationMs = builder.durationMs;
    }

    public static final class Builder {
        private CharSequence title;
        private CharSequence artist;
        private Long durationMs;

        public Builder setTitle(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder setArtist(CharSequence artist) {
            this.artist = artist;
            return this;
        }

        public Builder setDurationMs(Long durationMs) {
            this.durationMs = durationMs;
            return this;
        }

        public MediaMetadata build() {
            return new MediaMetadata(this);
        }
    }
}
