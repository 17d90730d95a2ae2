/*
 * Screen for the currently playing song. onCreate inflates the layout, looks up each required view
 * in a fixed order and throws with the resource name of the first one missing. It then builds the
 * binding, connects the LibraryViewModel to MusicService with a SessionToken, attaches numbered
 * click listeners and a seek bar listener, and observes seven LiveData fields of the view model.
 * The view model comes from a lazy delegate built in the constructor and is read through
 * getViewModel. formatTime is a static helper that turns milliseconds into clock text, and finish
 * plays a custom exit animation.
 */
package com.pelnotra.app.ui.activities;

import bindings.ActivityPlayerBinding;

import callbacks.PlaybackClickListener;
import callbacks.SeekBarChangeListener;
import callbacks.ViewModelCallback;
import callbacks.ViewModelProducer;

import androidx.lifecycle.ViewModelLazy;

import observers.LiveDataObserver;

import kotlin.jvm.internal.Reflection;

import viewmodel.LibraryViewModel;

import kotlin.jvm.internal.Intrinsics;

import android.content.ComponentName;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.media3.session.SessionToken;

import androidx.viewbinding.ViewBindings;
import com.pelnotra.app.R;
import com.pelnotra.app.service.MusicService;

import androidx.appcompat.app.AppCompatActivity;

public final class PlayerActivity extends AppCompatActivity {
    /**
     * Assigned once in onCreate after every view lookup succeeds; each later read is null-checked
     * and throws UninitializedPropertyAccessException if it is still unset.
     */
    public ActivityPlayerBinding binding;

    public boolean isSeeking;
    /**
     * Built in the constructor and final, so every call to getViewModel goes through this one
     * delegate and gets the same instance.
     */
    public final ViewModelLazy viewModelDelegate;

    public PlayerActivity() {
        super();
        // Each producer gets this activity and a mode number.
        ViewModelProducer storeProducer = new ViewModelProducer(this, 1);
        ViewModelProducer factoryProducer = new ViewModelProducer(this, 0);
        ViewModelProducer extrasProducer = new ViewModelProducer(this, 2);
        // The view model is created lazily on first getValue(); the three producers differ only by
        // the mode number passed with this activity.
        viewModelDelegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(LibraryViewModel.class), storeProducer, factoryProducer, extrasProducer);
    }

    /**
     * Values at or below zero, negative ones included, give "0:00". Minutes are unpadded unless
     * there are hours. For example, 65000 gives 1 minute and 5 seconds, "1:05", and 3725000 gives
     * 1 hour, 2 minutes and 5 seconds, "1:02:05".
     */
    public static String formatTime(long millis) {
        if (millis <= 0) {
            return "0:00";
        }

        // Integer division drops partial seconds, so 1999 ms shows as 0:01.
        long totalSeconds = millis / 1000;
        long seconds = totalSeconds % 60;
        // Computed from millis, not totalSeconds. It gives the same value because 60000 is 60
        // times 1000.
        long totalMinutes = millis / 60000;
        // The modulo only matters when hours > 0; below an hour totalMinutes is already under 60.
        long minutes = totalMinutes % 60;
        // Hours are not wrapped, so 90000000 ms gives "25:00:00".
        long hours = millis / 3600000;
        if (hours > 0) {
            // Minutes and seconds are padded to two digits only after an hours field.
            return String.format("%d:%02d:%02d", hours, minutes, seconds);
        } else {
            return String.format("%d:%02d", minutes, seconds);
        }
    }

    @Override
    public final void finish() {
        super.finish();
        // Called right after finish so it sets the transition for this close: fade_in for the
        // screen shown next and slide_down for this one leaving.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflated without a parent and without attaching, so the root becomes the content view
        // below.
        View root = getLayoutInflater().inflate(R.layout.activity_player, null, false);
        // Holds the id of the view being looked up, reported if it is missing.
        int id = R.id.adView;
        // findChildViewById searches the root's descendants for the id and returns null if none
        // matches, which falls through to the throw at the end.
        FrameLayout adView = (FrameLayout) ViewBindings.findChildViewById(root, id);
        if (adView != null) {
            id = R.id.adViewLayout;
            LinearLayout adViewLayout = (LinearLayout) ViewBindings.findChildViewById(root, id);
            if (adViewLayout != null) {
                id = R.id.btnAddToLibrary;
                ImageButton btnAddToLibrary = (ImageButton) ViewBindings.findChildViewById(root, id);
                if (btnAddToLibrary != null) {
                    id = R.id.btnNext;
                    ImageButton btnNext = (ImageButton) ViewBindings.findChildViewById(root, id);
                    if (btnNext != null) {
                        id = R.id.btnPlaceholder;
                        // The placeholder only has to exist; it is not kept and not passed to the
                        // binding.
                        if ((ImageButton) ViewBindings.findChildViewById(root, id) != null) {
                            id = R.id.btnPlayPause;
                            ImageButton btnPlayPause = (ImageButton) ViewBindings.findChildViewById(root, id);
                            if (btnPlayPause != null) {
                                id = R.id.btnPrevious;
                                ImageButton btnPrevious = (ImageButton) ViewBindings.findChildViewById(root, id);
                                if (btnPrevious != null) {
                                    id = R.id.btnRepeatOn;
                                    ImageButton btnRepeatOn = (ImageButton) ViewBindings.findChildViewById(root, id);
                                    if (btnRepeatOn != null) {
                                        id = R.id.btnRepeatToggle;
                                        ImageButton btnRepeatToggle = (ImageButton) ViewBindings.findChildViewById(root, id);
                                        if (btnRepeatToggle != null) {
                                            id = R.id.btnShare;
                                            ImageButton btnShare = (ImageButton) ViewBindings.findChildViewById(root, id);
                                            if (btnShare != null) {
                                                id = R.id.ivAlbumArt;
                                                ImageView ivAlbumArt = (ImageView) ViewBindings.findChildViewById(root, id);
                                                if (ivAlbumArt != null) {
                                                    id = R.id.ivArtistImage;
                                                    ImageView ivArtistImage = (ImageView) ViewBindings.findChildViewById(root, id);
                                                    if (ivArtistImage != null) {
                                                        // The layout root itself must be a ConstraintLayout,
                                                        // or this cast throws ClassCastException; it is the
                                                        // binding's root and the content view.
                                                        ConstraintLayout mainLayout = (ConstraintLayout) root;
                                                        id = R.id.seekBar;
                                                        SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(root, id);
                                                        if (seekBar != null) {
                                                            id = R.id.songTitleLayout;
                                                            LinearLayout songTitleLayout = (LinearLayout) ViewBindings.findChildViewById(root, id);
                                                            if (songTitleLayout != null) {
                                                                id = R.id.tvArtist;
                                                                TextView tvArtist = (TextView) ViewBindings.findChildViewById(root, id);
                                                                if (tvArtist != null) {
                                                                    id = R.id.tvCurrentTime;
                                                                    TextView tvCurrentTime = (TextView) ViewBindings.findChildViewById(root, id);
                                                                    if (tvCurrentTime != null) {
                                                                        id = R.id.tvDuration;
                                                                        TextView tvDuration = (TextView) ViewBindings.findChildViewById(root, id);
                                                                        if (tvDuration != null) {
                                                                            id = R.id.tvPlaceholder;
                                                                            // Like btnPlaceholder, this view is checked for
                                                                            // presence but not stored.
                                                                            if ((TextView) ViewBindings.findChildViewById(root, id) != null) {
                                                                                id = R.id.tvSongTitle;
                                                                                TextView tvSongTitle = (TextView) ViewBindings.findChildViewById(root, id);
                                                                                if (tvSongTitle != null) {
                                                                                    id = R.id.txtTime;
                                                                                    TextView txtTime = (TextView) ViewBindings.findChildViewById(root, id);
                                                                                    if (txtTime != null) {
                                                                                        // The argument order must match the
                                                                                        // ActivityPlayerBinding constructor, since most
                                                                                        // fields share a type and a swap would not be
                                                                                        // caught.
                                                                                        binding = new ActivityPlayerBinding(mainLayout, btnAddToLibrary, btnNext, btnPlayPause, btnPrevious, btnRepeatOn, btnRepeatToggle, btnShare, ivAlbumArt, ivArtistImage, seekBar, tvArtist, tvCurrentTime, tvDuration, tvSongTitle, txtTime);
                                                                                        // Uses the root already found and bound rather than
                                                                                        // inflating a second time, so the views in the
                                                                                        // binding are the ones on screen.
                                                                                        super.setContentView(mainLayout);
                                                                                        // The ComponentName points the token at
                                                                                        // MusicService, whose onGetSession returns the one
                                                                                        // session wrapping the ExoPlayer.
                                                                                        SessionToken sessionToken = new SessionToken(this, new ComponentName(this, MusicService.class));
                                                                                        // First access to the view model, so this call is
                                                                                        // what creates it through the lazy delegate.
                                                                                        getViewModel().connect(sessionToken);
                                                                                        // Re-read and null-checked before each use; it was
                                                                                        // just assigned, so these checks pass here.
                                                                                        ActivityPlayerBinding currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        // The seven PlaybackClickListener objects differ
                                                                                        // only in the number passed with this activity, so
                                                                                        // that number alone decides each button's action;
                                                                                        // swapping two numbers swaps their buttons'
                                                                                        // behavior.
                                                                                        currentBinding.btnAddToLibrary.setOnClickListener(new PlaybackClickListener(this, 0));
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        currentBinding.btnPrevious.setOnClickListener(new PlaybackClickListener(this, 1));
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        currentBinding.btnPlayPause.setOnClickListener(new PlaybackClickListener(this, 2));
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        currentBinding.btnRepeatOn.setOnClickListener(new PlaybackClickListener(this, 3));
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        currentBinding.btnShare.setOnClickListener(new PlaybackClickListener(this, 4));
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        currentBinding.btnRepeatToggle.setOnClickListener(new PlaybackClickListener(this, 5));
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        currentBinding.btnNext.setOnClickListener(new PlaybackClickListener(this, 6));
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        // The seek bar listener gets this activity, the same
                                                                                        // object that holds isSeeking.
                                                                                        currentBinding.seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
                                                                                        // Same instance as the one connected above, since
                                                                                        // the lazy delegate hands back one value.
                                                                                        LibraryViewModel viewModel = getViewModel();
                                                                                        // Observing with this activity as lifecycle owner
                                                                                        // means callbacks run only while the activity is at
                                                                                        // least started and are removed when it is
                                                                                        // destroyed. Callback numbers are not in
                                                                                        // registration order: currentSong 4, isPlaying 5,
                                                                                        // currentPosition 6, duration 0, repeatMode 1,
                                                                                        // isInLibrary 2, artistImageUrl 3.
                                                                                        viewModel.currentSong.observe(this, new LiveDataObserver(1, new ViewModelCallback(this, 4)));
                                                                                        viewModel.isPlaying.observe(this, new LiveDataObserver(1, new ViewModelCallback(this, 5)));
                                                                                        viewModel.currentPosition.observe(this, new LiveDataObserver(1, new ViewModelCallback(this, 6)));
                                                                                        // Callback 0 goes with duration even though it is
                                                                                        // registered fourth; keep each number paired with
                                                                                        // its field when reordering.
                                                                                        viewModel.duration.observe(this, new LiveDataObserver(1, new ViewModelCallback(this, 0)));
                                                                                        viewModel.repeatMode.observe(this, new LiveDataObserver(1, new ViewModelCallback(this, 1)));
                                                                                        viewModel.isInLibrary.observe(this, new LiveDataObserver(1, new ViewModelCallback(this, 2)));
                                                                                        // All seven observers share the first argument 1 and
                                                                                        // differ only in the callback number.
                                                                                        viewModel.artistImageUrl.observe(this, new LiveDataObserver(1, new ViewModelCallback(this, 3)));
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }

                                                                                        // Selected state lets a long title scroll.
                                                                                        currentBinding.tvSongTitle.setSelected(true);
                                                                                        // Skips the throw below, which only failed lookups
                                                                                        // reach.
                                                                                        return;
                                                                                    }
                                                                                }
                                                                            }
                                                                        }
                                                                    }
                                                                }
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        // Reached only when a lookup failed; id still holds the missing view's id.
        // Throws with the resource name, not the number, so the failing view can be read from the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    /**
     * The first call creates the LibraryViewModel; later calls return the same cached instance.
     */
    public final LibraryViewModel getViewModel() {
        return (LibraryViewModel) this.viewModelDelegate.getValue();
    }

    public static final int DEFAULT_VALUE = 0;
}
