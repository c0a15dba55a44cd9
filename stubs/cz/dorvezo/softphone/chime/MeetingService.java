// Stand-in for the native core's meeting service, which can't be had here: the user's account,
// the meeting rooms (the personal room, rooms created, rooms of other users), and the joins with
// their attendees, the user's join attempts and recordings, and in a meeting its chat,
// moderators, locks and recording, all kept in memory and computed from the calls made; lists
// come in pages. Results go back to the
// MeetingHandlerCallback on the main thread, as the core calls back. The network side (other
// users' rooms and joins) is for runs and tests. Other users' joins enter the meeting's media
// session (the Chime media stand-in, ChimeMedia) at once, the user's own when the app starts its
// media session with the join; ending a meeting ends its media session for everyone.
package cz.dorvezo.softphone.chime;

import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.amazonaws.services.chime.sdk.meetings.ChimeMedia;

import cz.dorvezo.softphone.chime.data.ChimeAccount;
import cz.dorvezo.softphone.chime.data.ChimeChatMessage;
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo;
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttempt;
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttendee;
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom;
import cz.dorvezo.softphone.chime.data.ChimeRecording;
import cz.dorvezo.softphone.chime.data.FieldChange;
import cz.dorvezo.softphone.chime.data.FailureReason;
import cz.dorvezo.softphone.chime.data.PageInfo;
import cz.dorvezo.softphone.chime.data.PasswordRequiredType;
import cz.dorvezo.softphone.chime.data.RecordingStatus;
import cz.dorvezo.softphone.chime.data.RecordingState;
import cz.dorvezo.softphone.chime.data.StatusInfo;
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback;
import cz.dorvezo.softphone.chime.role.UserRole;

import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MeetingService {
    /** Meeting ids have ten digits, as in the meeting links. */
    private static final long FIRST_ROOM_ID = 1000000001L;

    static class Room {
        final long id;
        final String ownerId;
        final String name;
        final String region;
        final boolean personal;
        final boolean moderatorRequired;
        final List<ChimeMeetingAttendee> attendees = new ArrayList<>();
        /** In the meeting: each attendee's user, the chat, the version, locks and recording. */
        final Map<String, String> userIds = new java.util.HashMap<>();
        final List<Message> messages = new ArrayList<>();
        long version = 1;
        boolean lockedMeetingSession;
        boolean lockedScreenSharing;
        String recordingCreatedBy;
        long recordingStartedAt;
        int terminations;
        long pstnPin;

        Room(long id, String ownerId, String name, String region, boolean personal, boolean moderatorRequired) {
            this.id = id;
            this.ownerId = ownerId;
            this.name = name;
            this.region = region;
            this.personal = personal;
            this.moderatorRequired = moderatorRequired;
        }
    }

    private static Object sProcess;
    private static ChimeAccount sAccount;
    private static final Map<Long, Room> sRooms = new LinkedHashMap<>();
    private static long sNextRoomId;
    private static int sNextAttendeeId;

    /** The service's data lives as long as the app's process: a new Application starts it afresh. */
    private static synchronized void forProcess() {
        Object application = RuntimeEnvironment.getApplication();
        if (application != sProcess) {
            sProcess = application;
            sRooms.clear();
            sNextRoomId = FIRST_ROOM_ID;
            sNextAttendeeId = 1;
            sAccount = new ChimeAccount("1", 1, "user", "User", false);
            sAttempts.clear();
            sRecordings.clear();
            sMedia.clear();
        }
    }

    private static void post(Runnable result) {
        new Handler(Looper.getMainLooper()).post(result);
    }

    private static StatusInfo ok() {
        return new StatusInfo(true, "0", "", FailureReason.None);
    }

    private static StatusInfo failed(FailureReason reason, String message) {
        return new StatusInfo(false, reason == FailureReason.NotFound ? "404" : "409", message, reason);
    }

    /** The network side: the user signs in with this account. */
    public static synchronized void signIn(String id, String cloudUsername, String displayName, boolean joinAsMuted) {
        forProcess();
        sAccount = new ChimeAccount(id, sAccount.getVersion() + 1, cloudUsername, displayName, joinAsMuted);
    }

    /** The network side: another user's room; returns its id. */
    public static synchronized long addRoom(String ownerId, String name, boolean moderatorRequired) {
        forProcess();
        return add(ownerId, name, "", false, moderatorRequired).id;
    }

    /**
     * The network side: another user joins the room's meeting and its media session (their
     * external user id there is their name); returns their attendee id.
     */
    public static synchronized String join(long meetingId, String name, UserRole role) {
        forProcess();
        Room room = sRooms.get(meetingId);
        ChimeMeetingAttendee attendee = new ChimeMeetingAttendee("attendee-" + sNextAttendeeId++, name, role);
        room.attendees.add(attendee);
        room.userIds.put(attendee.getAttendeeId(), name);
        ChimeMedia.join(String.valueOf(meetingId), attendee.getAttendeeId(), name);
        return attendee.getAttendeeId();
    }

    /** The network side: an attendee leaves the room's meeting. */
    public static synchronized void leave(long meetingId, String attendeeId) {
        forProcess();
        sRooms.get(meetingId).attendees.removeIf(attendee -> attendee.getAttendeeId().equals(attendeeId));
        ChimeMedia.leave(String.valueOf(meetingId), attendeeId);
    }

    /** How many times the room's meeting was ended for everyone. */
    public static synchronized int terminations(long meetingId) {
        forProcess();
        return sRooms.get(meetingId).terminations;
    }

    /** The attendees in the room's meeting now. */
    public static synchronized List<ChimeMeetingAttendee> attendees(long meetingId) {
        forProcess();
        return new ArrayList<>(present(sRooms.get(meetingId)));
    }

    /** The room's attendees still in its media session; who left it is out of the meeting. */
    private static List<ChimeMeetingAttendee> present(Room room) {
        List<String> inMedia = ChimeMedia.attendeeIds(String.valueOf(room.id));
        room.attendees.removeIf(attendee -> !inMedia.contains(attendee.getAttendeeId()));
        return room.attendees;
    }

    private static Room add(String ownerId, String name, String region, boolean personal, boolean moderatorRequired) {
        long id = sNextRoomId++;
        Room room = new Room(id, ownerId, name.isEmpty() ? "Meeting " + id : name, region, personal, moderatorRequired);
        sRooms.put(id, room);
        return room;
    }

    private static ChimeMeetingRoom toMeetingRoom(Room room) {
        UserRole myRole = room.ownerId.equals(sAccount.getId()) ? UserRole.OWNER : UserRole.ATTENDEE;
        for (ChimeMeetingAttendee attendee : room.attendees) {
            if (myRole == UserRole.ATTENDEE && attendee.getRole() == UserRole.MODERATOR
                    && sAccount.getId().equals(room.userIds.get(attendee.getAttendeeId()))) {
                myRole = UserRole.MODERATOR;
            }
        }
        return new ChimeMeetingRoom(room.id, room.version, room.name, "", room.pstnPin, "", PasswordRequiredType.NotRequired,
                new String[0], room.personal, myRole, room.lockedMeetingSession, room.lockedScreenSharing,
                room.recordingCreatedBy, room.region);
    }

    static synchronized void getAccount(MeetingHandlerCallback callback) {
        forProcess();
        ChimeAccount account = sAccount;
        post(() -> callback.onGetAccount(account, ok()));
    }

    /** Changes the account's display name and join-muted choice; a stale version is refused. */
    static synchronized void updateAccount(String id, long version, FieldChange[] changes, MeetingHandlerCallback callback) {
        forProcess();
        if (!sAccount.getId().equals(id) || sAccount.getVersion() != version) {
            ChimeAccount account = sAccount;
            post(() -> callback.onGetAccount(account, failed(FailureReason.NotFound, "No account " + id + " of version " + version)));
            return;
        }
        String displayName = sAccount.getDisplayName();
        boolean joinAsMuted = sAccount.getJoinAsMuted();
        for (FieldChange change : changes) {
            Object value;
            try {
                value = new org.json.JSONTokener(change.getValue()).nextValue();
            } catch (org.json.JSONException e) {
                throw new IllegalArgumentException(change.getValue(), e);
            }
            if (change.getName().equals("displayName")) {
                displayName = (String) value;
            } else if (change.getName().equals("joinAsMuted")) {
                joinAsMuted = (Boolean) value;
            }
        }
        sAccount = new ChimeAccount(id, version + 1, sAccount.getCloudUsername(), displayName, joinAsMuted);
        ChimeAccount account = sAccount;
        post(() -> callback.onGetAccount(account, ok()));
    }

    static synchronized void getPersonalMeeting(MeetingHandlerCallback callback) {
        forProcess();
        Room personal = null;
        for (Room room : sRooms.values()) {
            if (room.personal && room.ownerId.equals(sAccount.getId())) {
                personal = room;
            }
        }
        if (personal == null) {
            personal = add(sAccount.getId(), sAccount.getDisplayName() + "'s personal meeting", "", true, false);
        }
        ChimeMeetingRoom result = toMeetingRoom(personal);
        post(() -> callback.onGetMeeting(result, ok()));
    }

    /** The service always holds the current room, so a refresh reads the same. */
    static synchronized void getMeeting(long meetingId, boolean forceRefresh, MeetingHandlerCallback callback) {
        forProcess();
        Room room = sRooms.get(meetingId);
        if (room == null) {
            StatusInfo status = failed(FailureReason.NotFound, "Meeting " + meetingId + " does not exist");
            post(() -> callback.onGetMeeting(null, status));
            return;
        }
        ChimeMeetingRoom result = toMeetingRoom(room);
        post(() -> callback.onGetMeeting(result, ok()));
    }

    static synchronized void createMeeting(ChimeMeetingRoom meetingRoom, MeetingHandlerCallback callback) {
        forProcess();
        ChimeMeetingRoom result = toMeetingRoom(add(sAccount.getId(), meetingRoom.getName(), meetingRoom.getRegion(), false, false));
        post(() -> callback.onCreateMeeting(result, ok()));
    }

    /**
     * Joins the user to the room's meeting. A room that needs a moderator lets others in only
     * while its owner or a moderator is there.
     */
    static synchronized void joinMeeting(long meetingId, MeetingHandlerCallback callback) {
        forProcess();
        Room room = sRooms.get(meetingId);
        if (room == null) {
            attempt(meetingId, room, false);
            StatusInfo status = failed(FailureReason.NotFound, "Meeting " + meetingId + " does not exist");
            post(() -> callback.onJoinMeeting(null, new ChimeMeetingRoom(), new ChimeMeetingAttendee[0], status));
            return;
        }
        ChimeMeetingRoom meetingRoom = toMeetingRoom(room);
        present(room);
        if (room.moderatorRequired && meetingRoom.getMyRole() == UserRole.ATTENDEE && !hasModerator(room)) {
            attempt(meetingId, room, false);
            StatusInfo status = failed(FailureReason.ModeratorNotPresent, "Waiting for a moderator");
            ChimeMeetingAttendee[] attendees = room.attendees.toArray(new ChimeMeetingAttendee[0]);
            post(() -> callback.onJoinMeeting(null, meetingRoom, attendees, status));
            return;
        }
        attempt(meetingId, room, true);
        ChimeMedia.open(String.valueOf(room.id));
        ChimeMeetingAttendee self = new ChimeMeetingAttendee("attendee-" + sNextAttendeeId++,
                sAccount.getDisplayName(), meetingRoom.getMyRole());
        room.attendees.add(self);
        room.userIds.put(self.getAttendeeId(), sAccount.getId());
        String token = Base64.encodeToString((room.id + ":" + self.getAttendeeId()).getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
        ChimeJoinMeetingInfo info = new ChimeJoinMeetingInfo(String.valueOf(room.id), room.region,
                self.getAttendeeId(), sAccount.getId(), token);
        ChimeMeetingAttendee[] attendees = room.attendees.toArray(new ChimeMeetingAttendee[0]);
        post(() -> callback.onJoinMeeting(info, meetingRoom, attendees, ok()));
    }

    private static boolean hasModerator(Room room) {
        for (ChimeMeetingAttendee attendee : room.attendees) {
            if (attendee.getRole() != UserRole.ATTENDEE) {
                return true;
            }
        }
        return false;
    }

    // In the meeting: the chat, moderator actions, the room's locks and recording.

    static class Message {
        final String userId;
        final ChimeChatMessage message;

        Message(String userId, ChimeChatMessage message) {
            this.userId = userId;
            this.message = message;
        }
    }

    /** Chat messages come in pages of this many. */
    static final int MESSAGES_PAGE = 10;

    /** The network side: an attendee of the room's meeting wrote this chat message. */
    public static synchronized void postMessage(long meetingId, String attendeeId, String content) {
        forProcess();
        Room room = sRooms.get(meetingId);
        room.messages.add(new Message(room.userIds.get(attendeeId), new ChimeChatMessage(
                "message-" + meetingId + "-" + room.messages.size(), attendeeId, content, System.currentTimeMillis(), false)));
    }

    /** The chat messages kept for the room's meeting, oldest first. */
    public static synchronized List<String> messages(long meetingId) {
        forProcess();
        List<String> contents = new ArrayList<>();
        for (Message message : sRooms.get(meetingId).messages) {
            contents.add(message.message.getContent());
        }
        return contents;
    }

    /** Gives the failed status when the room is unknown or the user neither owns nor moderates it. */
    private static StatusInfo refused(Room room, long meetingId) {
        if (room == null) {
            return failed(FailureReason.NotFound, "Meeting " + meetingId + " does not exist");
        }
        return toMeetingRoom(room).getMyRole() == UserRole.ATTENDEE
                ? failed(FailureReason.None, "Only the meeting's owner and moderators may do this") : null;
    }

    /**
     * The page of messages before pageStart (an index; null: the newest), and where the page before
     * it starts; recent: the messages since the date pageStart (milliseconds), all of them.
     */
    static synchronized void getMessages(long meetingId, String pageStart, boolean recent, MeetingHandlerCallback callback) {
        forProcess();
        Room room = sRooms.get(meetingId);
        if (room == null) {
            StatusInfo status = failed(FailureReason.NotFound, "Meeting " + meetingId + " does not exist");
            post(() -> callback.onGetMessages(new ChimeChatMessage[0], "", status));
            return;
        }
        int end = pageStart == null || recent ? room.messages.size() : Integer.parseInt(pageStart);
        int start = recent ? end : Math.max(0, end - MESSAGES_PAGE);
        while (recent && start > 0 && room.messages.get(start - 1).message.getTimestamp() >= Long.parseLong(pageStart)) {
            start--;
        }
        ChimeChatMessage[] page = new ChimeChatMessage[end - start];
        for (int i = start; i < end; i++) {
            Message message = room.messages.get(i);
            ChimeChatMessage m = message.message;
            page[i - start] = new ChimeChatMessage(m.getMessageId(), m.getAttendeeId(), m.getContent(), m.getTimestamp(),
                    sAccount.getId().equals(message.userId));
        }
        String before = start > 0 ? String.valueOf(start) : "";
        post(() -> callback.onGetMessages(page, before, ok()));
    }

    static synchronized void saveMessage(long meetingId, ChimeChatMessage message, MeetingHandlerCallback callback) {
        forProcess();
        Room room = sRooms.get(meetingId);
        StatusInfo status = room == null ? failed(FailureReason.NotFound, "Meeting " + meetingId + " does not exist") : ok();
        if (room != null) {
            room.messages.add(new Message(sAccount.getId(), message));
        }
        post(() -> callback.onMessageSaveResult(message.getMessageId(), status));
    }

    static synchronized void kickAttendee(long meetingId, String attendeeId, MeetingHandlerCallback callback) {
        forProcess();
        Room room = sRooms.get(meetingId);
        StatusInfo refused = refused(room, meetingId);
        StatusInfo status = refused != null ? refused : room.attendees.removeIf(a -> a.getAttendeeId().equals(attendeeId))
                ? ok() : failed(FailureReason.NotFound, "The attendee is not in the meeting");
        if (status.getSuccess()) {
            ChimeMedia.leave(String.valueOf(meetingId), attendeeId);
        }
        post(() -> callback.onKickAttendee(status));
    }

    static synchronized void assignModerator(long meetingId, String attendeeId, boolean assign, MeetingHandlerCallback callback) {
        forProcess();
        Room room = sRooms.get(meetingId);
        StatusInfo status = refused(room, meetingId);
        if (status == null) {
            status = failed(FailureReason.NotFound, "The attendee is not in the meeting");
            for (int i = 0; i < room.attendees.size(); i++) {
                ChimeMeetingAttendee attendee = room.attendees.get(i);
                if (attendee.getAttendeeId().equals(attendeeId) && attendee.getRole() != UserRole.OWNER) {
                    room.attendees.set(i, new ChimeMeetingAttendee(attendeeId, attendee.getName(),
                            assign ? UserRole.MODERATOR : UserRole.ATTENDEE));
                    status = ok();
                }
            }
        }
        ChimeMeetingRoom result = room == null ? new ChimeMeetingRoom() : toMeetingRoom(room);
        StatusInfo info = status;
        post(() -> callback.onAssignModerator(result, info));
    }

    /** Locks or unlocks the meeting or its screen sharing; a stale version is refused. */
    static synchronized void updateMeeting(long meetingId, FieldChange[] changes, long version, MeetingHandlerCallback callback) {
        forProcess();
        Room room = sRooms.get(meetingId);
        StatusInfo status = refused(room, meetingId);
        if (status == null && room.version != version) {
            status = failed(FailureReason.None, "The meeting was changed meanwhile, try again");
        }
        if (status == null) {
            for (FieldChange change : changes) {
                if (change.getName().equals("lockedMeetingSession")) {
                    room.lockedMeetingSession = Boolean.parseBoolean(change.getValue());
                } else if (change.getName().equals("lockedScreenSharingSession")) {
                    room.lockedScreenSharing = Boolean.parseBoolean(change.getValue());
                }
            }
            room.version++;
        }
        ChimeMeetingRoom result = room == null ? new ChimeMeetingRoom() : toMeetingRoom(room);
        StatusInfo info = status == null ? ok() : status;
        post(() -> callback.onUpdateMeeting(result, info));
    }

    /** Ends the room's meeting for everyone: the attendees are out and its media session ends. */
    static synchronized void terminateMeeting(long meetingId, MeetingHandlerCallback callback) {
        forProcess();
        Room room = sRooms.get(meetingId);
        if (room == null) {
            StatusInfo status = failed(FailureReason.NotFound, "Meeting " + meetingId + " does not exist");
            post(() -> callback.onTerminateMeeting(status));
            return;
        }
        room.terminations++;
        room.attendees.clear();
        ChimeMedia.end(String.valueOf(meetingId));
        post(() -> callback.onTerminateMeeting(ok()));
    }

    /** Starts recording the meeting: Starting here, Running in the status asked after. */
    static synchronized void startRecording(long meetingId, MeetingHandlerCallback callback) {
        forProcess();
        Room room = sRooms.get(meetingId);
        StatusInfo status = refused(room, meetingId);
        if (status == null && room.recordingCreatedBy != null) {
            status = failed(FailureReason.None, "The meeting is being recorded already");
        } else if (status == null) {
            room.recordingCreatedBy = sAccount.getId();
            room.recordingStartedAt = System.currentTimeMillis();
        }
        StatusInfo info = status == null ? ok() : status;
        post(() -> callback.onStartRecording(info, info.getSuccess() ? RecordingStatus.Starting : RecordingStatus.Unknown,
                info.getSuccess() ? sAccount.getId() : ""));
    }

    static synchronized void stopRecording(long meetingId, MeetingHandlerCallback callback) {
        forProcess();
        Room room = sRooms.get(meetingId);
        StatusInfo status = refused(room, meetingId);
        if (status == null && room.recordingCreatedBy == null) {
            status = failed(FailureReason.NotFound, "The meeting is not being recorded");
        } else if (status == null) {
            room.recordingCreatedBy = null;
            addRecording(meetingId, ("Recording of " + room.name + " from " + room.recordingStartedAt + " to "
                    + System.currentTimeMillis() + " ms").getBytes(StandardCharsets.UTF_8));
        }
        StatusInfo info = status == null ? ok() : status;
        post(() -> callback.onStopRecording(info));
    }

    static synchronized void getRecordingStatus(long meetingId, MeetingHandlerCallback callback) {
        forProcess();
        Room room = sRooms.get(meetingId);
        if (room == null) {
            StatusInfo status = failed(FailureReason.NotFound, "Meeting " + meetingId + " does not exist");
            post(() -> callback.onGetRecordingStatus(status, RecordingStatus.Unknown, ""));
            return;
        }
        RecordingStatus recordingStatus = room.recordingCreatedBy != null ? RecordingStatus.Running : RecordingStatus.NotFound;
        String createdBy = room.recordingCreatedBy != null ? room.recordingCreatedBy : "";
        post(() -> callback.onGetRecordingStatus(ok(), recordingStatus, createdBy));
    }

    // The user's rooms, join attempts and recordings, in pages.

    /** Lists come in pages of this many. */
    private static final int PAGE_SIZE = 10;
    private static final int DOWNLOAD_CHUNK = 8192;
    /** Join attempts and recordings per account id, newest first; the recordings' media by id. */
    private static final Map<String, List<ChimeMeetingAttempt>> sAttempts = new LinkedHashMap<>();
    private static final Map<String, List<ChimeRecording>> sRecordings = new LinkedHashMap<>();
    private static final Map<String, byte[]> sMedia = new LinkedHashMap<>();
    private static long sNextPstnPin = 100001;

    private static <T> List<T> ofAccount(Map<String, List<T>> lists) {
        return lists.computeIfAbsent(sAccount.getId(), id -> new ArrayList<>());
    }

    private static <T> T[] page(List<T> items, long page, T[] empty) {
        int from = (int) Math.min(items.size(), page * PAGE_SIZE);
        return items.subList(from, Math.min(items.size(), from + PAGE_SIZE)).toArray(empty);
    }

    private static PageInfo pageInfo(List<?> items, long page) {
        return new PageInfo(page, (items.size() + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /** Each join made through the service is one of the user's attempts, whether or not it got in. */
    private static void attempt(long meetingId, Room room, boolean joined) {
        ofAccount(sAttempts).add(0, new ChimeMeetingAttempt(meetingId, room == null ? "" : room.name, System.currentTimeMillis(), joined));
    }

    /**
     * A finished recording of the room's meeting, whose media is given, joins the user's
     * recordings; returns its id. Stopping a recording in the meeting comes here, and so may the
     * network side.
     */
    public static synchronized String addRecording(long meetingId, byte[] media) {
        forProcess();
        String id = "recording-" + (sMedia.size() + 1);
        ofAccount(sRecordings).add(0, new ChimeRecording(id, sRooms.get(meetingId).name, System.currentTimeMillis(), RecordingState.Available));
        sMedia.put(id, media);
        return id;
    }

    /** A page of the rooms the user owns, the personal room included, in the order made. */
    static synchronized void getMeetings(long page, MeetingHandlerCallback callback) {
        forProcess();
        List<ChimeMeetingRoom> mine = new ArrayList<>();
        for (Room room : sRooms.values()) {
            if (room.ownerId.equals(sAccount.getId())) {
                mine.add(toMeetingRoom(room));
            }
        }
        ChimeMeetingRoom[] rooms = page(mine, page, new ChimeMeetingRoom[0]);
        PageInfo pageInfo = pageInfo(mine, page);
        post(() -> callback.onGetMeetings(rooms, pageInfo, ok()));
    }

    /** The user's own room, or null. */
    private static Room mine(long meetingId) {
        Room room = sRooms.get(meetingId);
        return room != null && room.ownerId.equals(sAccount.getId()) ? room : null;
    }

    static synchronized void deleteMeeting(long meetingId, MeetingHandlerCallback callback) {
        forProcess();
        StatusInfo status = mine(meetingId) == null ? failed(FailureReason.NotFound, "No meeting " + meetingId + " of yours") : ok();
        if (status.getSuccess()) {
            sRooms.remove(meetingId);
        }
        post(() -> callback.onDeleteMeeting(status));
    }

    /** Gives the room a new dial-in PIN, or with assign false takes its PIN away. */
    static synchronized void setPstnPin(long meetingId, boolean assign, MeetingHandlerCallback callback) {
        forProcess();
        Room room = mine(meetingId);
        StatusInfo status = room == null ? failed(FailureReason.NotFound, "No meeting " + meetingId + " of yours") : ok();
        if (room != null) {
            room.pstnPin = assign ? sNextPstnPin++ : 0;
        }
        ChimeMeetingRoom result = room == null ? new ChimeMeetingRoom() : toMeetingRoom(room);
        post(() -> {
            if (assign) {
                callback.onAssignPstnPin(result, status);
            } else {
                callback.onDeletePstnPin(result, status);
            }
        });
    }

    static synchronized void getJoinAttempts(long page, MeetingHandlerCallback callback) {
        forProcess();
        List<ChimeMeetingAttempt> attempts = ofAccount(sAttempts);
        ChimeMeetingAttempt[] result = page(attempts, page, new ChimeMeetingAttempt[0]);
        PageInfo pageInfo = pageInfo(attempts, page);
        post(() -> callback.onGetJoinAttempts(result, pageInfo, ok()));
    }

    static synchronized void getRecordings(long page, MeetingHandlerCallback callback) {
        forProcess();
        List<ChimeRecording> recordings = ofAccount(sRecordings);
        ChimeRecording[] result = page(recordings, page, new ChimeRecording[0]);
        PageInfo pageInfo = pageInfo(recordings, page);
        post(() -> callback.onGetRecordings(result, pageInfo, ok()));
    }

    /** Writes the recording's media to the file in chunks, reporting the bytes written after each. */
    static synchronized void downloadRecording(String recordingId, String path, MeetingHandlerCallback callback) {
        forProcess();
        byte[] media = sMedia.get(recordingId);
        if (media == null) {
            StatusInfo status = failed(FailureReason.NotFound, "No recording " + recordingId);
            post(() -> callback.onDownloadComplete(status));
            return;
        }
        try (FileOutputStream out = new FileOutputStream(path)) {
            for (int written = 0; written < media.length; ) {
                int length = Math.min(DOWNLOAD_CHUNK, media.length - written);
                out.write(media, written, length);
                written += length;
                long progress = written;
                post(() -> callback.onDownloadProgress(progress, media.length));
            }
        } catch (IOException e) {
            StatusInfo status = failed(FailureReason.NotFound, e.getMessage());
            post(() -> callback.onDownloadComplete(status));
            return;
        }
        post(() -> callback.onDownloadComplete(ok()));
    }
}
