// Stand-in for the native core: receives AudioRouteManager's native callbacks for the voice unit.
package cz.dorvezo.libsoftphone.internal.voiceunit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AudioRouteManager.class, isInAndroidSdk = false)
public class ShadowAudioRouteManager {
    @Implementation
    protected void onAvailableRoutesChanged() {
        VoiceUnit.current().onAvailableRoutesChanged();
    }

    @Implementation
    protected void onRouteChanged() {
        VoiceUnit.current().onRouteChanged();
    }
}
