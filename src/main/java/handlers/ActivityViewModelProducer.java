package handlers;

import androidx.fragment.app.Fragment;

import kotlin.jvm.functions.Function0;

/**
 * The view model producers of a tab screen, which shares its activity's view model: mode 0 the
 * activity's store, 1 its creation extras, 2 its factory.
 */
public class ActivityViewModelProducer implements Function0<Object> {
    public final Fragment fragment;
    public final int mode;

    public ActivityViewModelProducer(Fragment fragment, int mode) {
        this.fragment = fragment;
        this.mode = mode;
    }

    @Override
    public final Object invoke() {
        // Any mode other than 0 or 1 returns the factory. requireActivity throws while the
        // fragment is detached.
        switch (mode) {
            case 0:
                return fragment.requireActivity().getViewModelStore();
            case 1:
                return fragment.requireActivity().getDefaultViewModelCreationExtras();
            default:
                return fragment.requireActivity().getDefaultViewModelProviderFactory();
        }
    }
}
