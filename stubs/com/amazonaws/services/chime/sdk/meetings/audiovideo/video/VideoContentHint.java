// Stand-in for the Amazon Chime SDK (not served): what a video source's frames show.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video;

public enum VideoContentHint {
    None, Motion, Detail, Text
}
