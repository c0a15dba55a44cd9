// Stand-in for the Amazon Chime SDK (not served): the default active speaker policy.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerpolicy;

/**
 * Has no weights or thresholds, unlike the SDK's default policy.
 */
public class DefaultActiveSpeakerPolicy implements ActiveSpeakerPolicy {
}
