package cz.dorvezo.libsoftphone.internal.voiceunit;

import cz.dorvezo.ali.JNI;

/**
 * Base class for Java classes that manage voice unit (ringing, audio routing, etc.).
 *
 * Derived classes are accessed from native code.
 */
public abstract class VoiceUnitManager {
    @JNI
    protected abstract boolean needsInitialization();

    @JNI
    protected void initialize(boolean force) {
    }

    @JNI
    protected void deinitialize() {
    }

    /**
     * Always deinitialises before initialising again, passing force through unchanged.
     */
    @JNI
    protected void reinitialize(boolean force) {
        deinitialize();
        initialize(force);
    }
}
