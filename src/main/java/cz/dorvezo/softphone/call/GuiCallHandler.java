package cz.dorvezo.softphone.call;

/**
 * The GUI's side of the calls: their notifications.
 */
public class GuiCallHandler {
    public void cancelMissedCallNotification() {
    }
}
