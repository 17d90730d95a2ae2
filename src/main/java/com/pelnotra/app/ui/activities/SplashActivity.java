/*
 * Shows the splash layout, binds four required views and throws with the resource name of the
 * first one missing. It then plays the logo animation on the icon and app name and a separate
 * tagline animation. After 2200 ms it runs a SplashNavigator on the main thread. Binding and
 * content view are set before any animation starts, because the animations run on bound views.
 */
package com.pelnotra.app.ui.activities;

import common.ActivitySplashBinding;

import callbacks.SplashNavigator;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.pelnotra.app.R;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Silences the lint warning about a custom splash activity; nothing at runtime changes.
 */
@SuppressLint({"CustomSplashScreen"})
public final class SplashActivity extends AppCompatActivity {
    // Assigned once in onCreate; each read is null-checked and throws if unset.
    public ActivitySplashBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View root = getLayoutInflater().inflate(R.layout.activity_splash, null, false);
        // Holds the id of the view being looked up, reported if it is missing.
        int id = R.id.splashAdLayout;
        // Kept as a plain View with no cast, so any view type with this id is accepted.
        View adViewLayout = ViewBindings.findChildViewById(root, id);
        if (adViewLayout != null) {
            id = R.id.appIcon;
            ImageView appIcon = (ImageView) ViewBindings.findChildViewById(root, id);
            if (appIcon != null) {
                id = R.id.appName;
                TextView appName = (TextView) ViewBindings.findChildViewById(root, id);
                if (appName != null) {
                    id = R.id.tvTagline;
                    TextView tvTagline = (TextView) ViewBindings.findChildViewById(root, id);
                    if (tvTagline != null) {
                        // The root itself must be a ConstraintLayout or this cast throws
                        // ClassCastException.
                        ConstraintLayout mainLayout = (ConstraintLayout) root;
                        binding = new ActivitySplashBinding(mainLayout, adViewLayout, appIcon, appName, tvTagline);
                        super.setContentView(mainLayout);
                        // One Animation object drives both the icon and the app name, so they run
                        // together.
                        Animation logoAnim = AnimationUtils.loadAnimation(this, R.anim.splash_logo);
                        ActivitySplashBinding splashBinding = binding;
                        if (splashBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }

                        splashBinding.appIcon.startAnimation(logoAnim);
                        splashBinding = binding;
                        if (splashBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }

                        splashBinding.appName.startAnimation(logoAnim);
                        splashBinding = binding;
                        if (splashBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }

                        // The tagline gets its own animation, loaded separately from the logo one.
                        splashBinding.tvTagline.startAnimation(AnimationUtils.loadAnimation(this, R.anim.splash_tagline));
                        // Leave the splash screen after a short delay.
                        new Handler(Looper.getMainLooper()).postDelayed(new SplashNavigator(0, this), 2200L);
                        // Skips the throw below, which only failed lookups reach.
                        return;
                    }
                }
            }
        }

        // Reached only when a lookup failed; id holds the missing view's id.
        throw new NullPointerException("Missing required view with ID: ".concat(root.getResources().getResourceName(id)));
    }

    public static final int DEFAULT_VALUE = 0;
}
