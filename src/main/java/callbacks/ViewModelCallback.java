/*
 * Turns values from PlayerActivity's view model into view updates, with mode choosing the target
 * views and the type the untyped value is cast to. It reads the binding and the isSeeking flag
 * from the activity; SeekBarChangeListener sets that flag, so position updates leave the seek bar
 * alone during a drag. It returns Unit so it can serve as a Kotlin observer function.
 */
package callbacks;

import android.net.Uri;
import android.widget.ImageView;

import androidx.media3.common.Player;

import bindings.ActivityPlayerBinding;

import com.pelnotra.app.R;
import com.pelnotra.app.data.entity.Song;
import com.pelnotra.app.ui.activities.PlayerActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * PlayerActivity's observers: mode 4 the song (title, artist, art), 5 playing (play/pause icon),
 * 6 the position (time and seek bar, unless it is being dragged), 0 the duration, 1 the repeat mode,
 * 2 whether the song is in the library, 3 the artist's image.
 */
public final class ViewModelCallback implements Function1<Object, Unit> {
    public final PlayerActivity activity;
    public final int mode;

    public ViewModelCallback(PlayerActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final Unit invoke(Object value) {
        ActivityPlayerBinding binding = activity.binding;
        switch (mode) {
            case 0:
                // Value must be a non-null Long; the seek bar maximum uses the same unit as the
                // positions set in the default branch, so progress and seekTo line up.
                binding.tvDuration.setText(PlayerActivity.formatTime((Long) value));
                binding.seekBar.setMax(((Long) value).intValue());
                break;
            case 1:
                int repeatMode = (Integer) value;
                // REPEAT_MODE_ONE and REPEAT_MODE_ALL get their own icons; any other value,
                // including REPEAT_MODE_OFF, shows repeat_off.
                binding.btnRepeatToggle.setImageResource(repeatMode == Player.REPEAT_MODE_ONE ? R.drawable.repeat_one
                        : repeatMode == Player.REPEAT_MODE_ALL ? R.drawable.repeat_all : R.drawable.repeat_off);
                // This button has only two looks: ONE and ALL both draw repeat_all.
                binding.btnRepeatOn.setImageResource(repeatMode == Player.REPEAT_MODE_OFF ? R.drawable.repeat_off : R.drawable.repeat_all);
                break;
            case 2:
                binding.btnAddToLibrary.setImageResource((Boolean) value ? android.R.drawable.checkbox_on_background : android.R.drawable.ic_input_add);
                break;
            case 3:
                // A null image string yields a null uri, so showImage falls back to the
                // placeholder instead of failing in Uri.parse.
                showImage(binding.ivArtistImage, value == null ? null : Uri.parse((String) value));
                break;
            case 4:
                Song song = (Song) value;
                binding.tvSongTitle.setText(song == null ? "" : song.getTitle());
                binding.tvArtist.setText(song == null ? "" : song.getArtist());
                showImage(binding.ivAlbumArt, song == null ? null : song.getAlbumArtUri());
                break;
            case 5:
                binding.btnPlayPause.setImageResource((Boolean) value ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
                break;
            default:
                long position = (Long) value;
                binding.tvCurrentTime.setText(PlayerActivity.formatTime(position));
                // During a drag only the time text moves; writing progress here would pull the
                // thumb away from the user's finger.
                if (!activity.isSeeking) {
                    binding.seekBar.setProgress((int) position);
                }
                break;
        }
        return Unit.INSTANCE;
    }

    /** Shows the image at {@code uri}, or the placeholder when there is none. */
    private static void showImage(ImageView view, Uri uri) {
        view.setImageURI(uri);
        // A null uri leaves the view without a drawable, and that is the case that selects the
        // placeholder.
        if (view.getDrawable() == null) {
            view.setImageResource(R.drawable.ic_music_note);
        }
    }
}
