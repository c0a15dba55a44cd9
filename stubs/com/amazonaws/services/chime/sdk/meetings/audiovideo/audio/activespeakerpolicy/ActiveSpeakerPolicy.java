// Stand-in for the Amazon Chime SDK (not served): how active speakers are chosen. The stand-in's
// session ranks the attendees by their volume level.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerpolicy;

/**
 * Declares no scoring method, unlike the SDK's policy, which scores each attendee's activity.
 */
public interface ActiveSpeakerPolicy {
}
