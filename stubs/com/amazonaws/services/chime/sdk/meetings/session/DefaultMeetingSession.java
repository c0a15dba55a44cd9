// Stand-in for the Amazon Chime SDK (not served): a meeting session; its audioVideo is the local
// media session (DefaultAudioVideoFacade).
package com.amazonaws.services.chime.sdk.meetings.session;

import android.content.Context;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AudioVideoFacade;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.DefaultAudioVideoFacade;
import com.amazonaws.services.chime.sdk.meetings.utils.logger.Logger;

public class DefaultMeetingSession {
    private final MeetingSessionConfiguration configuration;
    private final Logger logger;
    private final AudioVideoFacade audioVideo;

    /**
     * Takes no EglCoreFactory argument, unlike the SDK's session.
     */
    public DefaultMeetingSession(MeetingSessionConfiguration configuration, Logger logger, Context context) {
        this.configuration = configuration;
        this.logger = logger;
        this.audioVideo = new DefaultAudioVideoFacade(context.getApplicationContext(), configuration, logger);
    }

    public MeetingSessionConfiguration getConfiguration() {
        return configuration;
    }

    public Logger getLogger() {
        return logger;
    }

    public AudioVideoFacade getAudioVideo() {
        return audioVideo;
    }
}
