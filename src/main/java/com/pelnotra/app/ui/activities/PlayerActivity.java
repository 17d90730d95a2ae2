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
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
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

import java.util.Arrays;

/**
 * Full-screen player that binds its views, connects to MusicService through a session token and
 * mirrors the view model's LiveData into the views.
 */
public final class PlayerActivity extends AppCompatActivity {
    public ActivityPlayerBinding binding;

    public boolean isSeeking;
    public final ViewModelLazy viewModelDelegate;

    public PlayerActivity() {
        super();
        Class<LibraryViewModel> viewModelClass = LibraryViewModel.class;
        ViewModelProducer viewModelFactory = new ViewModelProducer(this, 1);
        ViewModelProducer factory = new ViewModelProducer(this, 0);
        ViewModelProducer extrasProducer = new ViewModelProducer(this, 2);
        // The view model is created lazily on first getValue(); the three factories differ only by
        // the mode number passed with this activity.
        viewModelDelegate = new ViewModelLazy(Reflection.getOrCreateKotlinClass(viewModelClass), viewModelFactory, factory, extrasProducer);
    }

    /**
     * Formats a position as m:ss, or h:mm:ss from one hour up; zero or negative input gives
     * "0:00".
     */
    public static String formatTime(long millis) {
        if (millis <= (long) 0) {
            return "0:00";
        }

        long totalSeconds = millis / (long) 1000;
        // For 3725000 ms: 3725 s total, so seconds = 5, minutes = 62 % 60 = 2, hours = 1, giving
        // "1:02:05".
        long seconds = totalSeconds % (long) 60;
        long totalMinutes = millis / (long) 60000;
        long minutes = totalMinutes % (long) 60;
        long hours = millis / (long) 3600000;
        // Below one hour, minutes are not padded and can reach 59, for example 59:59.
        if (hours > (long) 0) {
            return String.format("%d:%02d:%02d", Arrays.copyOf(new Object[]{hours, minutes, seconds}, 3));
        } else {
            return String.format("%d:%02d", Arrays.copyOf(new Object[]{minutes, seconds}, 2));
        }
    }

    @Override
    public final void finish() {
        super.finish();
        // Plays the given enter and exit animations in place of the default ones when closing.
        overridePendingTransition(R.anim.fade_in, R.anim.slide_down);
    }

    /**
     * Each view is looked up in order; the first missing one ends the chain and its id is reported
     * below.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        View root = layoutInflater.inflate(R.layout.activity_player, null, false);
        // Holds the id of the view being looked up, reported if it is missing.
        int view = R.id.adView;
        FrameLayout adView = (FrameLayout) ViewBindings.findChildViewById(root, view);
        if (adView != null) {
            view = R.id.adViewLayout;
            LinearLayout adViewLayout = (LinearLayout) ViewBindings.findChildViewById(root, view);
            if (adViewLayout != null) {
                view = R.id.btnAddToLibrary;
                ImageButton btnAddToLibrary = (ImageButton) ViewBindings.findChildViewById(root, view);
                if (btnAddToLibrary != null) {
                    view = R.id.btnNext;
                    ImageButton btnNext = (ImageButton) ViewBindings.findChildViewById(root, view);
                    if (btnNext != null) {
                        view = R.id.btnPlaceholder;
                        // This view must exist but is not stored in the binding.
                        if ((ImageButton) ViewBindings.findChildViewById(root, view) != null) {
                            view = R.id.btnPlayPause;
                            ImageButton btnPlayPause = (ImageButton) ViewBindings.findChildViewById(root, view);
                            if (btnPlayPause != null) {
                                view = R.id.btnPrevious;
                                ImageButton btnPrevious = (ImageButton) ViewBindings.findChildViewById(root, view);
                                if (btnPrevious != null) {
                                    view = R.id.btnRepeatOn;
                                    ImageButton btnRepeatOn = (ImageButton) ViewBindings.findChildViewById(root, view);
                                    if (btnRepeatOn != null) {
                                        view = R.id.btnRepeatToggle;
                                        ImageButton btnRepeatToggle = (ImageButton) ViewBindings.findChildViewById(root, view);
                                        if (btnRepeatToggle != null) {
                                            view = R.id.btnShare;
                                            ImageButton btnShare = (ImageButton) ViewBindings.findChildViewById(root, view);
                                            if (btnShare != null) {
                                                view = R.id.ivAlbumArt;
                                                ImageView ivAlbumArt = (ImageView) ViewBindings.findChildViewById(root, view);
                                                if (ivAlbumArt != null) {
                                                    view = R.id.ivArtistImage;
                                                    ImageView ivArtistImage = (ImageView) ViewBindings.findChildViewById(root, view);
                                                    if (ivArtistImage != null) {
                                                        // The root itself is the main layout and needs no
                                                        // lookup.
                                                        ConstraintLayout mainLayout = (ConstraintLayout) root;
                                                        view = R.id.seekBar;
                                                        SeekBar seekBar = (SeekBar) ViewBindings.findChildViewById(root, view);
                                                        if (seekBar != null) {
                                                            view = R.id.songTitleLayout;
                                                            LinearLayout songTitleLayout = (LinearLayout) ViewBindings.findChildViewById(root, view);
                                                            if (songTitleLayout != null) {
                                                                view = R.id.tvArtist;
                                                                TextView tvArtist = (TextView) ViewBindings.findChildViewById(root, view);
                                                                if (tvArtist != null) {
                                                                    view = R.id.tvCurrentTime;
                                                                    TextView tvCurrentTime = (TextView) ViewBindings.findChildViewById(root, view);
                                                                    if (tvCurrentTime != null) {
                                                                        view = R.id.tvDuration;
                                                                        TextView tvDuration = (TextView) ViewBindings.findChildViewById(root, view);
                                                                        if (tvDuration != null) {
                                                                            view = R.id.tvPlaceholder;
                                                                            // Checked for presence only, like the earlier
                                                                            // unstored button.
                                                                            if ((TextView) ViewBindings.findChildViewById(root, view) != null) {
                                                                                view = R.id.tvSongTitle;
                                                                                TextView tvSongTitle = (TextView) ViewBindings.findChildViewById(root, view);
                                                                                if (tvSongTitle != null) {
                                                                                    view = R.id.txtTime;
                                                                                    TextView txtTime = (TextView) ViewBindings.findChildViewById(root, view);
                                                                                    if (txtTime != null) {
                                                                                        // The binding is kept only when every required view
                                                                                        // was found.
                                                                                        binding = new ActivityPlayerBinding(mainLayout, btnAddToLibrary, btnNext, btnPlayPause, btnPrevious, btnRepeatOn, btnRepeatToggle, btnShare, ivAlbumArt, ivArtistImage, seekBar, tvArtist, tvCurrentTime, tvDuration, tvSongTitle, txtTime);
                                                                                        super.setContentView(mainLayout);
                                                                                        // The session token points at MusicService;
                                                                                        // connect() is called before any listener or
                                                                                        // observer is attached.
                                                                                        SessionToken sessionToken = new SessionToken(this, new ComponentName(this, MusicService.class));
                                                                                        getViewModel().connect(sessionToken);
                                                                                        ActivityPlayerBinding currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        // Each button shares one listener class; the number
                                                                                        // picks the action, so these numbers must stay
                                                                                        // paired with the right buttons.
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
                                                                                        // The seek bar listener gets this activity, so it
                                                                                        // can use fields such as isSeeking.
                                                                                        currentBinding.seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
                                                                                        LibraryViewModel viewModel = getViewModel();
                                                                                        // Each LiveData gets its own callback number; the
                                                                                        // observers are tied to this activity's lifecycle,
                                                                                        // so updates stop once it is destroyed.
                                                                                        ViewModelCallback callback = new ViewModelCallback(this, 4);
                                                                                        LiveDataObserver observer = new LiveDataObserver(1, callback);
                                                                                        viewModel.currentSong.observe(this, observer);
                                                                                        viewModel = getViewModel();
                                                                                        callback = new ViewModelCallback(this, 5);
                                                                                        observer = new LiveDataObserver(1, callback);
                                                                                        viewModel.isPlaying.observe(this, observer);
                                                                                        viewModel = getViewModel();
                                                                                        callback = new ViewModelCallback(this, 6);
                                                                                        observer = new LiveDataObserver(1, callback);
                                                                                        viewModel.currentPosition.observe(this, observer);
                                                                                        viewModel = getViewModel();
                                                                                        callback = new ViewModelCallback(this, 0);
                                                                                        observer = new LiveDataObserver(1, callback);
                                                                                        viewModel.duration.observe(this, observer);
                                                                                        viewModel = getViewModel();
                                                                                        callback = new ViewModelCallback(this, 1);
                                                                                        observer = new LiveDataObserver(1, callback);
                                                                                        viewModel.repeatMode.observe(this, observer);
                                                                                        viewModel = getViewModel();
                                                                                        callback = new ViewModelCallback(this, 2);
                                                                                        observer = new LiveDataObserver(1, callback);
                                                                                        viewModel.isInLibrary.observe(this, observer);
                                                                                        viewModel = getViewModel();
                                                                                        callback = new ViewModelCallback(this, 3);
                                                                                        observer = new LiveDataObserver(1, callback);
                                                                                        viewModel.artistImageUrl.observe(this, observer);
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                                                                                            throw null;
                                                                                        }

                                                                                        // Selected state lets a long title scroll.
                                                                                        currentBinding.tvSongTitle.setSelected(true);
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

        // Reached only when a lookup failed; view still holds the id that was missing.
        Resources resources = root.getResources();
        String name = resources.getResourceName(view);
        // Throws with the resource name, not the number, so the failing view can be read from the
        // message.
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    /**
     * Goes through the lazy delegate, so the first call creates the view model and later calls
     * return that same instance.
     */
    public final LibraryViewModel getViewModel() {
        return (LibraryViewModel) this.viewModelDelegate.getValue();
    }

    public static final int DEFAULT_VALUE = 0;
}
