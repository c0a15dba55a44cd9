// Stand-in for the Amazon Chime SDK (not served): where the session logs.
package com.amazonaws.services.chime.sdk.meetings.utils.logger;

/**
 * Chime's Logger also has verbose, debug, warn and log-level methods.
 */
public interface Logger {
    void info(String tag, String msg);

    void error(String tag, String msg);
}
