package callbacks;

import androidx.activity.ComponentActivity;

import kotlin.jvm.functions.Function0;

/**
 * The view model producers of an activity's own view model: mode 1 its store, 0 its factory, 2 its
 * creation extras.
 */
public final class ViewModelProducer implements Function0<Object> {
    public final ComponentActivity activity;
    /**
     * 0 gives the factory, 1 the store, and any other value the creation extras.
     */
    public final int mode;

    public ViewModelProducer(ComponentActivity activity, int mode) {
        this.activity = activity;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        // Each value is read from the activity at call time; getViewModelStore throws before the
        // activity is attached to its application.
        switch (mode) {
            case 0:
                return activity.getDefaultViewModelProviderFactory();
            case 1:
                return activity.getViewModelStore();
            default:
                return activity.getDefaultViewModelCreationExtras();
        }
    }
}
