// Stand-in for the Amazon Chime SDK (not served): the video tiles' changes.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video;

public interface VideoTileObserver {
    void onVideoTileAdded(VideoTileState tileState);

    void onVideoTileRemoved(VideoTileState tileState);

    void onVideoTilePaused(VideoTileState tileState);

    void onVideoTileResumed(VideoTileState tileState);

    void onVideoTileSizeChanged(VideoTileState tileState);
}
