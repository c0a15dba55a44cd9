// Stand-in for the Amazon Chime SDK (not served): told the audio routes when they change.
package com.amazonaws.services.chime.sdk.meetings.device;

import java.util.List;

public interface DeviceChangeObserver {
    void onAudioDeviceChanged(List<MediaDevice> freshAudioDeviceList);
}
