package cz.dorvezo.softphone.util;

/**
 * Plays call recordings, one at a time.
 */
public class RecordingPlayer {
    /**
     * Keeps no state, so a second call does the same as the first.
     */
    public void stopRecording() {
    }
}
