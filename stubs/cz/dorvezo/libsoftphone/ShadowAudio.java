// Stand-in for the native core: answers Instance.Audio's native methods from the voice unit.
package cz.dorvezo.libsoftphone;

import cz.dorvezo.libsoftphone.data.AudioRoute;
import cz.dorvezo.libsoftphone.internal.voiceunit.VoiceUnit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Instance.Audio.class, isInAndroidSdk = false)
public class ShadowAudio {
    @Implementation
    protected static AudioRoute getRoute() {
        SipEngine.list(); // the core of this process, with its voice unit
        return VoiceUnit.current().getRoute();
    }

    @Implementation
    protected static void setRoute(AudioRoute route) {
        SipEngine.list();
        VoiceUnit.current().setRoute(route);
    }
}
