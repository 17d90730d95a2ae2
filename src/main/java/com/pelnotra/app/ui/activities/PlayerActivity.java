package com.pelnotra.app.ui.activities;

import bindings.ActivityPlayerBinding;

import callbacks.PlaybackClickListener;
import callbacks.SeekBarChangeListener;
import callbacks.ViewModelCallback;
import callbacks.ViewModelFactory;

import delegate.ViewModelDelegate;

import observers.LiveDataObserver;

import runtime.ClassLookup;

import viewmodel.LibraryViewModel;

import W1.h_2;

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

import com.bumptech.glide.d_2;
import com.pelnotra.app.service.MusicService;

import i.j;

import java.util.Arrays;

/**
 * Full-screen player that binds its views, connects to MusicService through a session token and
 * mirrors the view model's LiveData into the views.
 */
public final class PlayerActivity extends j {
    public ActivityPlayerBinding binding;

    public boolean isSeeking;
    public final ViewModelDelegate viewModelDelegate;

    public PlayerActivity() {
        super();
        Class<LibraryViewModel> viewModelClass = LibraryViewModel.class;
        ViewModelFactory viewModelFactory = new ViewModelFactory(this, 1);
        ViewModelFactory factory = new ViewModelFactory(this, 0);
        ViewModelFactory extrasProducer = new ViewModelFactory(this, 2);
        // The view model is created lazily on first getValue(); the three factories differ only by
        // the mode number passed with this activity.
        viewModelDelegate = new ViewModelDelegate(ClassLookup.forClass(viewModelClass), viewModelFactory, factory, extrasProducer);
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
        overridePendingTransition(2130771996, 2130772019);
    }

    /**
     * Each view is looked up in order; the first missing one ends the chain and its id is reported
     * below.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        View root = layoutInflater.inflate(2131558429, null, false);
        // Holds the id of the view being looked up, reported if it is missing.
        int view = 2131361865;
        FrameLayout adView = (FrameLayout) d_2.n(view, root);
        if (adView != null) {
            view = 2131361932;
            LinearLayout adViewLayout = (LinearLayout) d_2.n(view, root);
            if (adViewLayout != null) {
                view = 2131362081;
                ImageButton btnAddToLibrary = (ImageButton) d_2.n(view, root);
                if (btnAddToLibrary != null) {
                    view = 2131362082;
                    ImageButton btnNext = (ImageButton) d_2.n(view, root);
                    if (btnNext != null) {
                        view = 2131362083;
                        // This view must exist but is not stored in the binding.
                        if ((ImageButton) d_2.n(view, root) != null) {
                            view = 2131362084;
                            ImageButton btnPlayPause = (ImageButton) d_2.n(view, root);
                            if (btnPlayPause != null) {
                                view = 2131362085;
                                ImageButton btnPrevious = (ImageButton) d_2.n(view, root);
                                if (btnPrevious != null) {
                                    view = 2131362086;
                                    ImageButton btnRepeatOn = (ImageButton) d_2.n(view, root);
                                    if (btnRepeatOn != null) {
                                        view = 2131362087;
                                        ImageButton btnRepeatToggle = (ImageButton) d_2.n(view, root);
                                        if (btnRepeatToggle != null) {
                                            view = 2131362088;
                                            ImageButton btnShare = (ImageButton) d_2.n(view, root);
                                            if (btnShare != null) {
                                                view = 2131362104;
                                                ImageView ivAlbumArt = (ImageView) d_2.n(view, root);
                                                if (ivAlbumArt != null) {
                                                    view = 2131362105;
                                                    ImageView ivArtistImage = (ImageView) d_2.n(view, root);
                                                    if (ivArtistImage != null) {
                                                        // The root itself is the main layout and needs no
                                                        // lookup.
                                                        ConstraintLayout mainLayout = (ConstraintLayout) root;
                                                        view = 2131362288;
                                                        SeekBar seekBar = (SeekBar) d_2.n(view, root);
                                                        if (seekBar != null) {
                                                            view = 2131362309;
                                                            LinearLayout songTitleLayout = (LinearLayout) d_2.n(view, root);
                                                            if (songTitleLayout != null) {
                                                                view = 2131362388;
                                                                TextView tvArtist = (TextView) d_2.n(view, root);
                                                                if (tvArtist != null) {
                                                                    view = 2131362391;
                                                                    TextView tvCurrentTime = (TextView) d_2.n(view, root);
                                                                    if (tvCurrentTime != null) {
                                                                        view = 2131362393;
                                                                        TextView tvDuration = (TextView) d_2.n(view, root);
                                                                        if (tvDuration != null) {
                                                                            view = 2131362396;
                                                                            // Checked for presence only, like the earlier
                                                                            // unstored button.
                                                                            if ((TextView) d_2.n(view, root) != null) {
                                                                                view = 2131362399;
                                                                                TextView tvSongTitle = (TextView) d_2.n(view, root);
                                                                                if (tvSongTitle != null) {
                                                                                    view = 2131362402;
                                                                                    TextView txtTime = (TextView) d_2.n(view, root);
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
                                                                                            h_2.g("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        // Each button shares one listener class; the number
                                                                                        // picks the action, so these numbers must stay
                                                                                        // paired with the right buttons.
                                                                                        currentBinding.btnAddToLibrary.setOnClickListener(new PlaybackClickListener(this, 0));
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            h_2.g("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        currentBinding.btnPrevious.setOnClickListener(new PlaybackClickListener(this, 1));
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            h_2.g("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        currentBinding.btnPlayPause.setOnClickListener(new PlaybackClickListener(this, 2));
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            h_2.g("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        currentBinding.btnRepeatOn.setOnClickListener(new PlaybackClickListener(this, 3));
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            h_2.g("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        currentBinding.btnShare.setOnClickListener(new PlaybackClickListener(this, 4));
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            h_2.g("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        currentBinding.btnRepeatToggle.setOnClickListener(new PlaybackClickListener(this, 5));
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            h_2.g("binding");
                                                                                            throw null;
                                                                                        }
                                                                                        currentBinding.btnNext.setOnClickListener(new PlaybackClickListener(this, 6));
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            h_2.g("binding");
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
                                                                                        viewModel.currentSong.e(this, observer);
                                                                                        viewModel = getViewModel();
                                                                                        callback = new ViewModelCallback(this, 5);
                                                                                        observer = new LiveDataObserver(1, callback);
                                                                                        viewModel.isPlaying.e(this, observer);
                                                                                        viewModel = getViewModel();
                                                                                        callback = new ViewModelCallback(this, 6);
                                                                                        observer = new LiveDataObserver(1, callback);
                                                                                        viewModel.currentPosition.e(this, observer);
                                                                                        viewModel = getViewModel();
                                                                                        callback = new ViewModelCallback(this, 0);
                                                                                        observer = new LiveDataObserver(1, callback);
                                                                                        viewModel.duration.e(this, observer);
                                                                                        viewModel = getViewModel();
                                                                                        callback = new ViewModelCallback(this, 1);
                                                                                        observer = new LiveDataObserver(1, callback);
                                                                                        viewModel.repeatMode.e(this, observer);
                                                                                        viewModel = getViewModel();
                                                                                        callback = new ViewModelCallback(this, 2);
                                                                                        observer = new LiveDataObserver(1, callback);
                                                                                        viewModel.isInLibrary.e(this, observer);
                                                                                        viewModel = getViewModel();
                                                                                        callback = new ViewModelCallback(this, 3);
                                                                                        observer = new LiveDataObserver(1, callback);
                                                                                        viewModel.artistImageUrl.e(this, observer);
                                                                                        currentBinding = binding;
                                                                                        if (currentBinding == null) {
                                                                                            h_2.g("binding");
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
