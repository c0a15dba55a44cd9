// Stand-in for the Amazon Chime SDK (not served): logs to Android's log from a level up.
package com.amazonaws.services.chime.sdk.meetings.utils.logger;

public class ConsoleLogger implements Logger {
    private final LogLevel level;

    public ConsoleLogger(LogLevel level) {
        this.level = level;
    }

    /**
     * Only info and error are implemented; the SDK's logger also has verbose, debug and warn.
     */
    @Override
    public void info(String tag, String msg) {
        if (level.ordinal() <= LogLevel.INFO.ordinal()) {
            android.util.Log.i(tag, msg);
        }
    }

    @Override
    public void error(String tag, String msg) {
        if (level.ordinal() <= LogLevel.ERROR.ordinal()) {
            android.util.Log.e(tag, msg);
        }
    }
}
