// Stand-in for the native core: receives AudioModeManager's native callbacks for the voice unit.
package cz.dorvezo.libsoftphone.internal.voiceunit;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = AudioModeManager.class, isInAndroidSdk = false)
public class ShadowAudioModeManager {
    @Implementation
    protected void onModeSwitchSuccess(int mode) {
        VoiceUnit.current().onModeSwitchSuccess(mode);
    }

    @Implementation
    protected void onModeSwitchFailed() {
        VoiceUnit.current().onModeSwitchFailed();
    }
}
