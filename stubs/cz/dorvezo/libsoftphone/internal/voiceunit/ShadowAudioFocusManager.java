// Stand-in for the native core: receives AudioFocusManager's native callbacks for the voice unit.
package cz.dorvezo.libsoftphone.internal.voiceunit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AudioFocusManager.class, isInAndroidSdk = false)
public class ShadowAudioFocusManager {
    @Implementation
    protected void native_onAudioFocusGranted() {
        VoiceUnit.current().onAudioFocusGranted();
    }

    @Implementation
    protected void native_onAudioFocusLost() {
        VoiceUnit.current().onAudioFocusLost();
    }
}
