/*
 * Starts MainActivity, then finishes the given activity so back navigation does not return to the
 * splash screen; as a Runnable it can be posted to a Handler or a view.
 */
package callbacks;

import android.app.Activity;
import android.content.Intent;

import com.pelnotra.app.ui.activities.MainActivity;

/** Mode 0: leaves the splash screen for MainActivity. */
public final class SplashNavigator implements Runnable {
    public final int mode;
    public final Activity activity;

    public SplashNavigator(int mode, Activity activity) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.startActivity(new Intent(activity, MainActivity.class));
        activity.finish();
    }
}
