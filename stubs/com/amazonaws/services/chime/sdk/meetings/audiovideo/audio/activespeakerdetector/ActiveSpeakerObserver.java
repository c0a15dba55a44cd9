// Stand-in for the Amazon Chime SDK (not served): told the active speakers, loudest first.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.audio.activespeakerdetector;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo;

public interface ActiveSpeakerObserver {
    void onActiveSpeakerDetected(AttendeeInfo[] attendeeInfo);
}
