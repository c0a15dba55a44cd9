// Stand-in for the native core's meeting service, which can't be had here: the user's account,
// the meeting rooms (the personal room, rooms created, rooms of other users), and the joins with
// their attendees, all kept in memory and computed from the calls made. Results go back to the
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
import cz.dorvezo.softphone.chime.data.ChimeJoinMeetingInfo;
import cz.dorvezo.softphone.chime.data.ChimeMeetingAttendee;
import cz.dorvezo.softphone.chime.data.ChimeMeetingRoom;
import cz.dorvezo.softphone.chime.data.FieldChange;
import cz.dorvezo.softphone.chime.data.FailureReason;
import cz.dorvezo.softphone.chime.data.PasswordRequiredType;
import cz.dorvezo.softphone.chime.data.StatusInfo;
import cz.dorvezo.softphone.chime.handler.callback.MeetingHandlerCallback;
import cz.dorvezo.softphone.chime.role.UserRole;

import org.robolectric.RuntimeEnvironment;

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
        int terminations;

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
        return new ChimeMeetingRoom(room.id, 1, room.name, "", 0, "", PasswordRequiredType.NotRequired,
                new String[0], room.personal, myRole, false, false, null, room.region);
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
            StatusInfo status = failed(FailureReason.NotFound, "Meeting " + meetingId + " does not exist");
            post(() -> callback.onJoinMeeting(null, new ChimeMeetingRoom(), new ChimeMeetingAttendee[0], status));
            return;
        }
        ChimeMeetingRoom meetingRoom = toMeetingRoom(room);
        present(room);
        if (room.moderatorRequired && meetingRoom.getMyRole() == UserRole.ATTENDEE && !hasModerator(room)) {
            StatusInfo status = failed(FailureReason.ModeratorNotPresent, "Waiting for a moderator");
            ChimeMeetingAttendee[] attendees = room.attendees.toArray(new ChimeMeetingAttendee[0]);
            post(() -> callback.onJoinMeeting(null, meetingRoom, attendees, status));
            return;
        }
        ChimeMeetingAttendee self = new ChimeMeetingAttendee("attendee-" + sNextAttendeeId++,
                sAccount.getDisplayName(), meetingRoom.getMyRole());
        room.attendees.add(self);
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
}
