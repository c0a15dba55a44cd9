package cz.dorvezo.util;

public class Types {
    /**
     * The object's class, or null for a null object.
     */
    public static Class<?> getClass(Object object) {
        // Null gives null instead of a NullPointerException.
        return object == null ? null : object.getClass();
    }
}
