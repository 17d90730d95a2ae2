package runtime;

import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KClass;

public final class ClassLookup {
    public static KClass forClass(Class type) {
        return Reflection.getOrCreateKotlinClass(type);
    }
}
