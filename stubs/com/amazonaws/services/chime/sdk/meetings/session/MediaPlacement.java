// Stand-in for the Amazon Chime SDK (not served): where a meeting's media is served.
package com.amazonaws.services.chime.sdk.meetings.session;

public class MediaPlacement {
    private final String audioFallbackUrl;
    private final String audioHostUrl;
    private final String signalingUrl;
    private final String turnControlUrl;

    public MediaPlacement(String audioFallbackUrl, String audioHostUrl, String signalingUrl, String turnControlUrl) {
        this.audioFallbackUrl = audioFallbackUrl;
        this.audioHostUrl = audioHostUrl;
        this.signalingUrl = signalingUrl;
        this.turnControlUrl = turnControlUrl;
    }

    /**
     * Only the audio host URL has a getter here; the SDK exposes all four.
     */
    public String getAudioHostUrl() {
        return audioHostUrl;
    }
}
