package cz.dorvezo.ali;

import java.util.LinkedHashMap;

/**
 * JSON values as the native core hands them over.
 */
public class Json {
    private final Object mValue;

    /** A JSON value: a string, a number, a boolean or null. */
    public Json(Object value) {
        mValue = value;
    }

    /** The value as JSON text. */
    @Override
    public String toString() {
        // Only strings are quoted and escaped, e.g. a"b becomes "a\"b". Numbers and booleans print
        // as they are, and a null value prints as null.
        return mValue instanceof String ? org.json.JSONObject.quote((String) mValue) : String.valueOf(mValue);
    }

    /** A JSON object: its members by name. */
    public static class Dict extends LinkedHashMap<String, Object> {
    }
}
