// Stand-in for the Amazon Chime SDK (not served): the kinds of audio routes and cameras.
package com.amazonaws.services.chime.sdk.meetings.device;

public enum MediaDeviceType {
    AUDIO_BLUETOOTH, AUDIO_WIRED_HEADSET, AUDIO_BUILTIN_SPEAKER, AUDIO_HANDSET,
    VIDEO_FRONT_CAMERA, VIDEO_BACK_CAMERA, VIDEO_EXTERNAL_CAMERA, OTHER
}
