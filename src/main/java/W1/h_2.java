package W1;

import kotlin.UninitializedPropertyAccessException;

/**
 * The project's null-check helper (the checks Kotlin's compiler emits), called by MusicService and the
 * View-based screens.
 */
public final class h_2 {
    private h_2() {}

    /** Throws for a lateinit property read before it was set. */
    public static void g(String propertyName) {
        throw new UninitializedPropertyAccessException("lateinit property " + propertyName + " has not been initialized");
    }

    /** Checks that the value of {@code expression} is not null. */
    public static void d(String expression, Object value) {
        if (value == null) throw new NullPointerException(expression + " must not be null");
    }

    /** Checks that the non-null parameter {@code parameterName} got a value. */
    public static void e(String parameterName, Object value) {
        if (value == null) throw new NullPointerException("Parameter specified as non-null is null: parameter " + parameterName);
    }
}
