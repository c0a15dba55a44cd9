// Stand-in for the Amazon Chime SDK (not served): the state of one video tile. A tile of an
// attendee id with the "#content" modality is a screen share.
package com.amazonaws.services.chime.sdk.meetings.audiovideo.video;

public class VideoTileState {
    private final int tileId;
    private final String attendeeId;
    private int videoStreamContentWidth;
    private int videoStreamContentHeight;
    private VideoPauseState pauseState;
    private final boolean isLocalTile;

    public VideoTileState(int tileId, String attendeeId, int videoStreamContentWidth, int videoStreamContentHeight,
                          VideoPauseState pauseState, boolean isLocalTile) {
        this.tileId = tileId;
        this.attendeeId = attendeeId;
        this.videoStreamContentWidth = videoStreamContentWidth;
        this.videoStreamContentHeight = videoStreamContentHeight;
        this.pauseState = pauseState;
        this.isLocalTile = isLocalTile;
    }

    public int getTileId() {
        return tileId;
    }

    public String getAttendeeId() {
        return attendeeId;
    }

    public int getVideoStreamContentWidth() {
        return videoStreamContentWidth;
    }

    public int getVideoStreamContentHeight() {
        return videoStreamContentHeight;
    }

    public VideoPauseState getPauseState() {
        return pauseState;
    }

    public void setPauseState(VideoPauseState pauseState) {
        this.pauseState = pauseState;
    }

    public boolean isLocalTile() {
        return isLocalTile;
    }

    public boolean isContent() {
        return attendeeId.endsWith("#content");
    }

    @Override
    public String toString() {
        return "VideoTileState(" + tileId + ", " + attendeeId + ", " + pauseState + (isLocalTile ? ", local)" : ")");
    }
}
