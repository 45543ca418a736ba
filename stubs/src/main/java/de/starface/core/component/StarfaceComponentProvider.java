/* Stand-in of the PBX host (stubs/): hands out the host's components, one instance a class. */
package de.starface.core.component;

import java.util.HashMap;
import java.util.Map;

public class StarfaceComponentProvider {

    private static final StarfaceComponentProvider INSTANCE = new StarfaceComponentProvider();

    private final Map<Class<?>, Object> components = new HashMap<>();

    public static StarfaceComponentProvider getInstance() {
        return INSTANCE;
    }

    /** The instance of that class, made on the first fetch. */
    public synchronized <T> T fetch(Class<T> type) {
        Object component = components.get(type);
        if (component == null) {
            try {
                component = type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException("Cannot create component " + type.getName(), e);
            }
            components.put(type, component);
        }
        return type.cast(component);
    }
}
