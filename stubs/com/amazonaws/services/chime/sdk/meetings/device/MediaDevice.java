// Stand-in for the Amazon Chime SDK (not served): an audio route or a camera.
package com.amazonaws.services.chime.sdk.meetings.device;

public class MediaDevice {
    private final String label;
    private final MediaDeviceType type;

    public MediaDevice(String label, MediaDeviceType type) {
        this.label = label;
        this.type = type;
    }

    public String getLabel() {
        return label;
    }

    public MediaDeviceType getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof MediaDevice && ((MediaDevice) o).type == type && ((MediaDevice) o).label.equals(label);
    }

    @Override
    public int hashCode() {
        return label.hashCode() * 31 + type.hashCode();
    }

    @Override
    public String toString() {
        return label + " (" + type + ")";
    }
}
