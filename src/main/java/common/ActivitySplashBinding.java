/*
 * Holds the splash layout's root and four child views, handed in once through the constructor and
 * kept in public final fields for callers to read directly.
 */
package common;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** The views of activity_splash. */
public final class ActivitySplashBinding {
    public final ConstraintLayout root;
    public final View adViewLayout;
    public final ImageView appIcon;
    public final TextView appName;
    public final TextView tvTagline;

    /**
     * Stores each argument as given; no view lookup or null check happens here.
     */
    public ActivitySplashBinding(ConstraintLayout root, View adViewLayout, ImageView appIcon, TextView appName, TextView tvTagline) {
        this.root = root;
        this.adViewLayout = adViewLayout;
        this.appIcon = appIcon;
        this.appName = appName;
        this.tvTagline = tvTagline;
    }
}
