package handlers;

import observers.LiveDataObserver;

import kotlin.jvm.functions.Function1;

/** Hands each value to its handler (see LiveDataObserver). */
public final class ObserverWrapper extends LiveDataObserver {
    /**
     * mode is stored but never read; every value goes to handler.
     */
    public ObserverWrapper(int mode, Function1 handler) {
        super(mode, handler);
    }
}
