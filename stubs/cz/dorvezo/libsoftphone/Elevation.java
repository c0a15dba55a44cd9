// Stand-in for the native core's part that keeps the app's process in the foreground during
// calls: as the core does, it asks ElevationStateManager to start when the first call begins and
// to stop when the last one has ended, lets a call coming in start it from the background for a
// short while (allowUntilUTC), and takes the heartbeats that come while the process is elevated
// (ShadowElevationStateManager hands them over).
package cz.dorvezo.libsoftphone;

import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.internal.service.SDKForegroundServiceRepository;
import cz.dorvezo.libsoftphone.internal.service.elevator.ElevationStateManager;

import java.lang.reflect.Field;
import java.time.Instant;
import java.util.HashSet;
import java.util.Set;

public class Elevation implements SipEngine.Part {
    /** How long a call coming in lets the process elevate from the background. */
    static final long INCOMING_ALLOWANCE_S = 10;

    private static int sHeartbeats;
    private final Set<CallEvent> mLive = new HashSet<>();

    Elevation() {
        // A new process: the Java side's singletons start afresh with it.
        try {
            for (Field field : new Field[]{ElevationStateManager.class.getDeclaredField("sInstance"),
                    SDKForegroundServiceRepository.class.getDeclaredField("mInstance")}) {
                field.setAccessible(true);
                field.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        sHeartbeats = 0;
    }

    /** The heartbeats the core had from the Java side while elevated. */
    public static int heartbeats() {
        return sHeartbeats;
    }

    static void heartbeat() {
        sHeartbeats++;
    }

    @Override
    public void onCallState(CallEvent call, Call.State state, boolean incoming) {
        if (state.isTerminal()) {
            if (mLive.remove(call) && mLive.isEmpty()) {
                ElevationStateManager.getInstance().stop();
            }
        } else if (mLive.add(call)) {
            if (incoming) {
                ElevationStateManager.getInstance().allowUntilUTC(Instant.now().getEpochSecond() + INCOMING_ALLOWANCE_S);
            }
            ElevationStateManager.getInstance().start();
        }
    }
}
