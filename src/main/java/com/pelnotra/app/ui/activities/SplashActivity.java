package com.pelnotra.app.ui.activities;

import common.ActivitySplashBinding;

import callbacks.SplashNavigator;

import kotlin.jvm.internal.Intrinsics;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import androidx.viewbinding.ViewBindings;

import com.pelnotra.app.R;

import androidx.appcompat.app.AppCompatActivity;

@SuppressLint({"CustomSplashScreen"})
public final class SplashActivity extends AppCompatActivity {
    public ActivitySplashBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        View root = layoutInflater.inflate(R.layout.activity_splash, null, false);
        // Holds the id of the view being looked up, reported if it is missing.
        int view = R.id.splashAdLayout;
        // Looked up as a plain View, so its type is not checked.
        View adViewLayout = ViewBindings.findChildViewById(root, view);
        if (adViewLayout != null) {
            view = R.id.appIcon;
            ImageView appIcon = (ImageView) ViewBindings.findChildViewById(root, view);
            if (appIcon != null) {
                view = R.id.appName;
                TextView appName = (TextView) ViewBindings.findChildViewById(root, view);
                if (appName != null) {
                    view = R.id.tvTagline;
                    TextView tvTagline = (TextView) ViewBindings.findChildViewById(root, view);
                    if (tvTagline != null) {
                        ConstraintLayout mainLayout = (ConstraintLayout) root;
                        binding = new ActivitySplashBinding(mainLayout, adViewLayout, appIcon, appName, tvTagline);
                        super.setContentView(mainLayout);
                        // The icon and name share one Animation instance and so run in step.
                        Animation logoAnim = AnimationUtils.loadAnimation(this, R.anim.splash_logo);
                        ActivitySplashBinding splashBinding = binding;
                        if (splashBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }

                        ImageView iconView = (ImageView) splashBinding.appIcon;
                        iconView.startAnimation(logoAnim);
                        splashBinding = binding;
                        if (splashBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }

                        TextView nameView = (TextView) splashBinding.appName;
                        nameView.startAnimation(logoAnim);
                        splashBinding = binding;
                        if (splashBinding == null) {
                            Intrinsics.throwUninitializedPropertyAccessException("binding");
                            throw null;
                        }

                        Animation taglineAnim = AnimationUtils.loadAnimation(this, R.anim.splash_tagline);
                        TextView taglineView = (TextView) splashBinding.tvTagline;
                        taglineView.startAnimation(taglineAnim);
                        // Leave the splash screen after a short delay.
                        new Handler(Looper.getMainLooper()).postDelayed(new SplashNavigator(0, this), 2200L);
                        return;
                    }
                }
            }
        }

        // Reached only when a lookup failed; view holds the id that was missing.
        Resources resources = root.getResources();
        String name = resources.getResourceName(view);
        throw new NullPointerException("Missing required view with ID: ".concat(name));
    }

    public static final int DEFAULT_VALUE = 0;
}
