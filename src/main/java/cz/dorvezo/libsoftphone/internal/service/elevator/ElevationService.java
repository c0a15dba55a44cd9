package cz.dorvezo.libsoftphone.internal.service.elevator;

import cz.dorvezo.libsoftphone.internal.service.ForegroundServiceBase;

/**
 * The service bound by {@link ForegroundServiceAdapter} to elevate the process to foreground.
 */
public class ElevationService extends ForegroundServiceBase {
    /*
    Binding and foreground mode are fully handled by ForegroundServiceBase.
     */
}
