// Stand-in for androidx.media3.common.AudioAttributes (media3-common, not served here). The stand-in
// player makes no sound, so nothing reads the attributes.
package androidx.media3.common;

public final class AudioAttributes {
    private AudioAttributes() {}

    public static final class Builder {
        /**
         * The argument is ignored here; the library's Builder stores it.
         */
        public Builder setContentType(int contentType) {
            return this;
        }

        public Builder setUsage(int usage) {
            return this;
        }

        public AudioAttributes build() {
            return new AudioAttributes();
        }
    }
}
