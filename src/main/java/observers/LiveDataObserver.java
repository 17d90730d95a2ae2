/*
 * Adapts a Kotlin one-argument function to LiveData's Observer: onChanged hands each new value,
 * unchanged, to the handler, and the handler's result is dropped.
 */
package observers;

import androidx.lifecycle.Observer;

import kotlin.jvm.functions.Function1;

/** Hands each value to its handler. */
public class LiveDataObserver implements Observer {
    public final int mode;
    public final Function1 handler;

    public LiveDataObserver(int mode, Function1 handler) {
        this.mode = mode;
        this.handler = handler;
    }

    @Override
    public final void onChanged(Object value) {
        handler.invoke(value);
    }
}
