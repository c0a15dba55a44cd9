// Stand-in for the native core's part that finds the caller's position for an emergency call: for
// a call placed to an emergency number (as the phone's TelephonyManager knows them) it creates a
// LocationManager and starts it, keeps for the call the last position reported through onLocation
// (as a geo URI, RFC 5870) or that none is known (onLocationUnknown, or no location to be had),
// and stops it when the call has ended. ShadowSdkLocationManager hands the reports over.
package cz.dorvezo.libsoftphone;

import android.telephony.TelephonyManager;

import cz.dorvezo.ali.AndroidUtil;
import cz.dorvezo.libsoftphone.data.Call;
import cz.dorvezo.libsoftphone.event.CallEvent;
import cz.dorvezo.libsoftphone.internal.LocationManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class EmergencyLocation implements SipEngine.Part {
    public static final String UNKNOWN = "unknown";

    private static final Map<LocationManager, CallEvent> sCalls = new HashMap<>();
    private static final Map<CallEvent, String> sPositions = new HashMap<>();
    private final Map<CallEvent, LocationManager> mManagers = new HashMap<>();

    EmergencyLocation() {
        sCalls.clear();
        sPositions.clear();
    }

    /** The position the core has for the call, UNKNOWN, or null before any report. */
    public static String positionOf(CallEvent call) {
        return sPositions.get(call);
    }

    static void report(LocationManager manager, String position) {
        CallEvent call = sCalls.get(manager);
        if (call != null) {
            sPositions.put(call, position);
        }
    }

    static String geoUri(double latitude, double longitude, double accuracy) {
        return String.format(Locale.ROOT, "geo:%s,%s;u=%s", latitude, longitude, accuracy);
    }

    /** The number of a sip: or tel: uri, or the uri itself. */
    private static String number(String uri) {
        String number = uri.substring(uri.indexOf(':') + 1);
        int at = number.indexOf('@');
        return at < 0 ? number : number.substring(0, at);
    }

    @Override
    public void onCallState(CallEvent call, Call.State state, boolean incoming) {
        LocationManager manager = mManagers.get(call);
        if (state.isTerminal()) {
            if (manager != null) {
                mManagers.remove(call);
                manager.stop();
                sCalls.remove(manager);
            }
        } else if (manager == null && !incoming && AndroidUtil.getSystemService(TelephonyManager.class)
                .isEmergencyNumber(number(call.getRemoteUser().uri))) {
            manager = new LocationManager();
            mManagers.put(call, manager);
            sCalls.put(manager, call);
            if (!manager.start()) {
                sPositions.put(call, UNKNOWN);
            }
        }
    }
}
