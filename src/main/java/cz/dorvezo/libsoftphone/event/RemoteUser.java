package cz.dorvezo.libsoftphone.event;

/**
 * A remote participant of an event.
 */
public class RemoteUser {
}
