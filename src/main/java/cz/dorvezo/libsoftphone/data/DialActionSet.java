package cz.dorvezo.libsoftphone.data;

/**
 * The way a number is dialled (plain call, video call, ...), as the core defines it.
 */
public class DialActionSet {
}
