// Stand-in for the Amazon Chime media service (the network side of the SDK stand-in): each
// meeting's live roster (who is in its media session, muted, how loud, their signal and video)
// and the local media sessions (DefaultAudioVideoFacade) joined to it, to which every change is
// reported on the main thread as the SDK reports it. The meeting service stand-in puts the
// attendees of each join here; runs and tests play the remote attendees through the public
// methods (speak, mute, video, leave, data messages) and read what the local session did.
package com.amazonaws.services.chime.sdk.meetings;

import com.amazonaws.services.chime.sdk.meetings.audiovideo.AttendeeInfo;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.DefaultAudioVideoFacade;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalStrength;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.SignalUpdate;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.VolumeLevel;
import com.amazonaws.services.chime.sdk.meetings.audiovideo.VolumeUpdate;
import com.amazonaws.services.chime.sdk.meetings.realtime.datamessage.DataMessage;

import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

public final class ChimeMedia {
    /** An attendee in a meeting's media session. */
    public static final class Participant {
        public final AttendeeInfo info;
        public boolean muted;
        public VolumeLevel volume = VolumeLevel.NotSpeaking;
        public SignalStrength signal = SignalStrength.High;
        /** The attendee's video tile, 0 while the attendee sends no video. */
        public int tileId;
        public boolean videoPaused;

        Participant(AttendeeInfo info) {
            this.info = info;
        }
    }

    private static final class MediaMeeting {
        final Map<String, Participant> roster = new LinkedHashMap<>();
        final List<DefaultAudioVideoFacade> sessions = new ArrayList<>();
        final List<DataMessage> messages = new ArrayList<>();
        List<String> activeSpeakers = new ArrayList<>();
        /** Ended for everyone; no local session starts until the next join opens it. */
        boolean ended;
    }

    private static Object sProcess;
    private static final Map<String, MediaMeeting> sMeetings = new LinkedHashMap<>();
    private static int sNextTileId;

    private ChimeMedia() {
    }

    /** The service lives as long as the app's process: a new Application starts it afresh. */
    private static void forProcess() {
        Object application = RuntimeEnvironment.getApplication();
        if (application != sProcess) {
            sProcess = application;
            sMeetings.clear();
            sNextTileId = 1;
        }
    }

    private static MediaMeeting meeting(String meetingId) {
        forProcess();
        MediaMeeting meeting = sMeetings.get(meetingId);
        if (meeting == null) {
            meeting = new MediaMeeting();
            sMeetings.put(meetingId, meeting);
        }
        return meeting;
    }

    private static Participant participant(String meetingId, String attendeeId) {
        Participant participant = meeting(meetingId).roster.get(attendeeId);
        if (participant == null) {
            throw new IllegalArgumentException("No attendee " + attendeeId + " in meeting " + meetingId);
        }
        return participant;
    }

    // --- the network side -------------------------------------------------------------------

    /** An attendee joins the meeting's media session. */
    public static synchronized void join(String meetingId, String attendeeId, String externalUserId) {
        MediaMeeting meeting = meeting(meetingId);
        if (meeting.roster.containsKey(attendeeId)) {
            return;
        }
        AttendeeInfo info = new AttendeeInfo(attendeeId, externalUserId);
        meeting.roster.put(attendeeId, new Participant(info));
        for (DefaultAudioVideoFacade session : meeting.sessions) {
            session.attendeesJoined(new AttendeeInfo[]{info});
        }
    }

    /** An attendee leaves: their video tile goes first, then the roster reports them gone. */
    public static synchronized void leave(String meetingId, String attendeeId) {
        MediaMeeting meeting = meeting(meetingId);
        Participant participant = meeting.roster.get(attendeeId);
        if (participant == null) {
            return;
        }
        if (participant.tileId != 0) {
            video(meetingId, attendeeId, false);
        }
        meeting.roster.remove(attendeeId);
        for (DefaultAudioVideoFacade session : meeting.sessions) {
            session.attendeesLeft(new AttendeeInfo[]{participant.info});
        }
        updateActiveSpeakers(meetingId, meeting);
    }

    public static synchronized void mute(String meetingId, String attendeeId, boolean muted) {
        MediaMeeting meeting = meeting(meetingId);
        Participant participant = participant(meetingId, attendeeId);
        if (participant.muted == muted) {
            return;
        }
        participant.muted = muted;
        for (DefaultAudioVideoFacade session : meeting.sessions) {
            session.attendeesMuted(new AttendeeInfo[]{participant.info}, muted);
        }
        if (muted && participant.volume != VolumeLevel.Muted) {
            speak(meetingId, attendeeId, VolumeLevel.Muted);
        } else if (!muted && participant.volume == VolumeLevel.Muted) {
            speak(meetingId, attendeeId, VolumeLevel.NotSpeaking);
        }
    }

    /** The attendee's volume level; the loudest attendees speaking are the active speakers. */
    public static synchronized void speak(String meetingId, String attendeeId, VolumeLevel level) {
        MediaMeeting meeting = meeting(meetingId);
        Participant participant = participant(meetingId, attendeeId);
        if (participant.volume == level) {
            return;
        }
        participant.volume = level;
        VolumeUpdate[] updates = {new VolumeUpdate(participant.info, level)};
        for (DefaultAudioVideoFacade session : meeting.sessions) {
            session.volumeChanged(updates);
        }
        updateActiveSpeakers(meetingId, meeting);
    }

    public static synchronized void signal(String meetingId, String attendeeId, SignalStrength strength) {
        MediaMeeting meeting = meeting(meetingId);
        Participant participant = participant(meetingId, attendeeId);
        if (participant.signal == strength) {
            return;
        }
        participant.signal = strength;
        SignalUpdate[] updates = {new SignalUpdate(participant.info, strength)};
        for (DefaultAudioVideoFacade session : meeting.sessions) {
            session.signalChanged(updates);
        }
    }

    /** The attendee starts or stops sending video; a local session's own video comes here too. */
    public static synchronized void video(String meetingId, String attendeeId, boolean on) {
        MediaMeeting meeting = meeting(meetingId);
        Participant participant = participant(meetingId, attendeeId);
        if ((participant.tileId != 0) == on) {
            return;
        }
        int tileId = on ? sNextTileId++ : participant.tileId;
        participant.tileId = on ? tileId : 0;
        participant.videoPaused = false;
        for (DefaultAudioVideoFacade session : meeting.sessions) {
            session.tileChanged(tileId, attendeeId, on ? DefaultAudioVideoFacade.TILE_ADDED : DefaultAudioVideoFacade.TILE_REMOVED);
        }
    }

    /** The attendee's video stalls (a poor connection) or flows again. */
    public static synchronized void pauseVideo(String meetingId, String attendeeId, boolean paused) {
        MediaMeeting meeting = meeting(meetingId);
        Participant participant = participant(meetingId, attendeeId);
        if (participant.tileId == 0 || participant.videoPaused == paused) {
            return;
        }
        participant.videoPaused = paused;
        for (DefaultAudioVideoFacade session : meeting.sessions) {
            session.tileChanged(participant.tileId, attendeeId,
                    paused ? DefaultAudioVideoFacade.TILE_PAUSED : DefaultAudioVideoFacade.TILE_RESUMED);
        }
    }

    /** An attendee sends a data message; every session of the meeting, the sender's too, gets it. */
    public static synchronized void sendDataMessage(String meetingId, String senderAttendeeId, String topic, byte[] data) {
        MediaMeeting meeting = meeting(meetingId);
        Participant sender = meeting.roster.get(senderAttendeeId);
        DataMessage message = new DataMessage(System.currentTimeMillis(), topic, data, senderAttendeeId,
                sender == null ? "" : sender.info.getExternalUserId(), false);
        meeting.messages.add(message);
        for (DefaultAudioVideoFacade session : meeting.sessions) {
            session.dataMessageReceived(message);
        }
    }

    public static void sendDataMessage(String meetingId, String senderAttendeeId, String topic, String text) {
        sendDataMessage(meetingId, senderAttendeeId, topic, text.getBytes(StandardCharsets.UTF_8));
    }

    /** The meeting ends for everyone: each session stops with AudioCallEnded. */
    public static synchronized void end(String meetingId) {
        MediaMeeting meeting = meeting(meetingId);
        meeting.ended = true;
        for (DefaultAudioVideoFacade session : new ArrayList<>(meeting.sessions)) {
            session.meetingEnded();
        }
        meeting.sessions.clear();
        meeting.roster.clear();
        meeting.activeSpeakers.clear();
    }

    // --- what runs and tests read ------------------------------------------------------------

    /** The attendee ids in the meeting's media session now, in their order of joining. */
    public static synchronized List<String> attendeeIds(String meetingId) {
        return new ArrayList<>(meeting(meetingId).roster.keySet());
    }

    public static synchronized Participant attendee(String meetingId, String attendeeId) {
        return meeting(meetingId).roster.get(attendeeId);
    }

    /** The local media session joined to the meeting, null when none runs. */
    public static synchronized DefaultAudioVideoFacade session(String meetingId) {
        List<DefaultAudioVideoFacade> sessions = meeting(meetingId).sessions;
        return sessions.isEmpty() ? null : sessions.get(sessions.size() - 1);
    }

    /** The data messages sent in the meeting, oldest first. */
    public static synchronized List<DataMessage> messages(String meetingId) {
        return new ArrayList<>(meeting(meetingId).messages);
    }

    // --- the local sessions' side ------------------------------------------------------------

    /** The user's join: the meeting's media session is there (again) for the local session. */
    public static synchronized void open(String meetingId) {
        meeting(meetingId).ended = false;
    }

    /** A local session starts: it joins (if the service has not put it in) and is told the roster; null if the meeting ended. */
    public static synchronized List<Participant> sessionStarted(DefaultAudioVideoFacade session, AttendeeInfo self) {
        MediaMeeting meeting = meeting(session.getMeetingId());
        if (meeting.ended) {
            return null;
        }
        join(session.getMeetingId(), self.getAttendeeId(), self.getExternalUserId());
        meeting.sessions.add(session);
        return new ArrayList<>(meeting.roster.values());
    }

    public static synchronized void sessionStopped(DefaultAudioVideoFacade session, String selfAttendeeId) {
        MediaMeeting meeting = meeting(session.getMeetingId());
        if (meeting.sessions.remove(session)) {
            leave(session.getMeetingId(), selfAttendeeId);
        }
    }

    /**
     * Speakers are ranked here by their current volume level alone, loudest first; the SDK scores
     * them over time with the observer's policy.
     */
    private static void updateActiveSpeakers(String meetingId, MediaMeeting meeting) {
        List<Participant> speaking = new ArrayList<>();
        for (Participant participant : meeting.roster.values()) {
            if (participant.volume.getValue() > VolumeLevel.NotSpeaking.getValue()) {
                speaking.add(participant);
            }
        }
        speaking.sort((a, b) -> b.volume.getValue() - a.volume.getValue());
        List<String> ids = new ArrayList<>();
        for (Participant participant : speaking) {
            ids.add(participant.info.getAttendeeId());
        }
        if (Objects.equals(ids, meeting.activeSpeakers)) {
            return;
        }
        meeting.activeSpeakers = ids;
        AttendeeInfo[] infos = new AttendeeInfo[speaking.size()];
        for (int i = 0; i < infos.length; i++) {
            infos[i] = speaking.get(i).info;
        }
        for (DefaultAudioVideoFacade session : meeting.sessions) {
            session.activeSpeakersDetected(infos);
        }
    }
}
