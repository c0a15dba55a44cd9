// Stand-in for the Amazon Chime SDK (not served): log levels.
package com.amazonaws.services.chime.sdk.meetings.utils.logger;

public enum LogLevel {
    VERBOSE, DEBUG, INFO, WARN, ERROR, OFF
}
