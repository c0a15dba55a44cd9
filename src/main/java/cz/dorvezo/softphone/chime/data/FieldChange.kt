package cz.dorvezo.softphone.chime.data

import cz.dorvezo.ali.JNI
import cz.dorvezo.ali.Json

/**
 * One changed field of a meetings account or room, by its name, with its new value as JSON text.
 */
@JNI
data class FieldChange(
    @JNI val name: String,
    @JNI val value: String,
) {
    /**
     * Keeps the JSON value as its text, from Json.toString().
     */
    constructor(name: String, value: Json) : this(name, value.toString())
}
