/*
 * Holds the views PlayerActivity touches and does no lookup itself, so whoever constructs it must
 * pass every view. ViewModelCallback writes these views from the view model's observers, and
 * SeekBarChangeListener uses seekBar and txtTime, so renaming or dropping a field affects those
 * classes.
 */
package bindings;

import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The views of activity_player that PlayerActivity uses. */
public final class ActivityPlayerBinding {
    public final ConstraintLayout rootView;
    public final ImageButton btnAddToLibrary;
    public final ImageButton btnNext;
    public final ImageButton btnPlayPause;
    public final ImageButton btnPrevious;
    /**
     * Shows only whether repeat is on at all, while btnRepeatToggle shows which mode;
     * ViewModelCallback mode 1 sets both from the same value.
     */
    public final ImageButton btnRepeatOn;
    public final ImageButton btnRepeatToggle;
    public final ImageButton btnShare;
    public final ImageView ivAlbumArt;
    public final ImageView ivArtistImage;
    public final SeekBar seekBar;
    public final TextView tvArtist;
    public final TextView tvCurrentTime;
    public final TextView tvDuration;
    public final TextView tvSongTitle;
    /**
     * Shows the dragged position only while the seek bar is held and is cleared on release, unlike
     * tvCurrentTime, which follows playback.
     */
    public final TextView txtTime;

    public ActivityPlayerBinding(ConstraintLayout rootView, ImageButton btnAddToLibrary, ImageButton btnNext, ImageButton btnPlayPause,
            ImageButton btnPrevious, ImageButton btnRepeatOn, ImageButton btnRepeatToggle, ImageButton btnShare, ImageView ivAlbumArt,
            ImageView ivArtistImage, SeekBar seekBar, TextView tvArtist, TextView tvCurrentTime, TextView tvDuration, TextView tvSongTitle,
            TextView txtTime) {
        this.rootView = rootView;
        this.btnAddToLibrary = btnAddToLibrary;
        this.btnNext = btnNext;
        this.btnPlayPause = btnPlayPause;
        this.btnPrevious = btnPrevious;
        this.btnRepeatOn = btnRepeatOn;
        this.btnRepeatToggle = btnRepeatToggle;
        this.btnShare = btnShare;
        this.ivAlbumArt = ivAlbumArt;
        this.ivArtistImage = ivArtistImage;
        this.seekBar = seekBar;
        this.tvArtist = tvArtist;
        this.tvCurrentTime = tvCurrentTime;
        this.tvDuration = tvDuration;
        this.tvSongTitle = tvSongTitle;
        this.txtTime = txtTime;
    }
}
