package cz.dorvezo.ali;

/**
 * Base of the objects whose state lives in the native core; the core keeps its handle here.
 */
public abstract class Pointer {
    /**
     * The native core reads and writes this field by name. Renaming it or changing its type breaks
     * the native side.
     */
    @JNI
    protected long pointer;
}
