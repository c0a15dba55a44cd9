package cz.dorvezo.ali;

import java.util.LinkedHashMap;

/**
 * JSON values as the native core hands them over.
 */
public class Json {
    private final Object mValue;

    /** A JSON value: a String, Boolean, Number, Dict or null. */
    public Json(Object value) {
        mValue = value;
    }

    /** The value as JSON text. */
    @Override
    public String toString() {
        if (mValue == null) {
            return "null";
        }
        if (mValue instanceof String) {
            return org.json.JSONObject.quote((String) mValue);
        }
        return String.valueOf(org.json.JSONObject.wrap(mValue));
    }

    /** A JSON object: its members by name. */
    public static class Dict extends LinkedHashMap<String, Object> {
    }
}
