package cz.dorvezo.ali;

import java.util.LinkedHashMap;

/**
 * JSON values as the native core hands them over.
 */
public class Json {
    /** A JSON object: its members by name. */
    public static class Dict extends LinkedHashMap<String, Object> {
    }
}
