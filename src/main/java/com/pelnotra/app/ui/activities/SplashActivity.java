package com.pelnotra.app.ui.activities;

import common.ActivitySplashBinding;

import callbacks.SplashNavigator;

import W1.h_2;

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

import com.bumptech.glide.d_2;

import i.j;

@SuppressLint({"CustomSplashScreen"})
public final class SplashActivity extends j {
    public ActivitySplashBinding binding;

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater layoutInflater = getLayoutInflater();
        View root = layoutInflater.inflate(2131558430, null, false);
        // Holds the id of the view being looked up, reported if it is missing.
        int view = 2131362065;
        // Looked up as a plain View, so its type is not checked.
        View adViewLayout = d_2.n(view, root);
        if (adViewLayout != null) {
            view = 2131362107;
            ImageView appIcon = (ImageView) d_2.n(view, root);
            if (appIcon != null) {
                view = 2131362389;
                TextView appName = (TextView) d_2.n(view, root);
                if (appName != null) {
                    view = 2131362400;
                    TextView tvTagline = (TextView) d_2.n(view, root);
                    if (tvTagline != null) {
                        ConstraintLayout mainLayout = (ConstraintLayout) root;
                        binding = new ActivitySplashBinding(mainLayout, adViewLayout, appIcon, appName, tvTagline);
                        super.setContentView(mainLayout);
                        // The icon and name share one Animation instance and so run in step.
                        Animation logoAnim = AnimationUtils.loadAnimation(this, 2130771997);
                        ActivitySplashBinding splashBinding = binding;
                        if (splashBinding == null) {
                            h_2.g("binding");
                            throw null;
                        }

                        ImageView iconView = (ImageView) splashBinding.appIcon;
                        iconView.startAnimation(logoAnim);
                        splashBinding = binding;
                        if (splashBinding == null) {
                            h_2.g("binding");
                            throw null;
                        }

                        TextView nameView = (TextView) splashBinding.appName;
                        nameView.startAnimation(logoAnim);
                        splashBinding = binding;
                        if (splashBinding == null) {
                            h_2.g("binding");
                            throw null;
                        }

                        Animation taglineAnim = AnimationUtils.loadAnimation(this, 2130772021);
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
