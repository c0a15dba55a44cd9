// Stand-in for the native core's labels of a recording's status: a Robolectric shadow that
// answers RecordingStatus.displayName() by the constant's name.
package cz.dorvezo.softphone.chime;

import cz.dorvezo.softphone.chime.data.RecordingStatus;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = RecordingStatus.class, isInAndroidSdk = false)
public class ShadowRecordingStatus {
    @RealObject
    private RecordingStatus status;

    @Implementation
    protected String displayName() {
        switch (status.name()) {
            case "Starting":
                return "Recording starts";
            case "Running":
                return "Recording";
            case "NotFound":
                return "Not recording";
            default:
                return "Recording state unknown";
        }
    }
}
