package com.amplitude.ext.ad;

import android.util.Log;

/**
 * Process-wide logger. Nothing is printed until setEnableLogging(true). After that, a message is
 * printed only when its priority is at least logLevel; at INFO, d and v are dropped, while i, w
 * and e pass.
 */
public class AmplitudeLog {

    protected static AmplitudeLog instance = new AmplitudeLog();

    /**
     * volatile so a change made on one thread is seen by log calls from adLogThread and
     * adHttpThread.
     */
    private volatile boolean enableLogging = false;
    private volatile int logLevel = Log.INFO;

    private AmplitudeLog() {
    }

    /**
     * Gets the default instance of Logger class.
     *
     * @return the logger
     */
    public static AmplitudeLog getLogger() {
        return instance;
    }

    /**
     * Enable or disable logging.
     *
     * @param enableLogging whether logging is enabled
     */
    AmplitudeLog setEnableLogging(boolean enableLogging) {
        // Returns the shared instance so setters can be chained.
        this.enableLogging = enableLogging;
        return instance;
    }

    /**
     * Sets the log level, which should be one of the predefined values:
     * Log.VERBOSE, Log.DEBUG, Log.INFO, Log.WARN, Log.ERROR, Log.ASSERT
     *
     * @param logLevel the log level
     */
    AmplitudeLog setLogLevel(int logLevel) {
        this.logLevel = logLevel;
        return instance;
    }

    /**
     * D int.
     *
     * @param tag the tag
     * @param msg the msg
     * @return the int
     */
    int d(String tag, String msg) {
        if (enableLogging && logLevel <= Log.DEBUG) {
            return Log.d(tag, msg);
        } else {
            // Suppressed calls return 0. Printed ones return the value from android.util.Log.
            return 0;
        }
    }

    /**
     * D int.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr  the tr
     * @return the int
     */
    int d(String tag, String msg, Throwable tr) {
        if (enableLogging && logLevel <= Log.DEBUG) {
            return Log.d(tag, msg, tr);
        } else {
            return 0;
        }
    }

    /**
     * E int.
     *
     * @param tag the tag
     * @param msg the msg
     * @return the int
     */
    int e(String tag, String msg) {
        if (enableLogging && logLevel <= Log.ERROR) {
            return Log.e(tag, msg);
        } else {
            return 0;
        }
    }

    String getStackTraceString(Throwable tr){
        return Log.getStackTraceString(tr);
    }

    /**
     * E int.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr  the tr
     * @return the int
     */
    int e(String tag, String msg, Throwable tr) {
        if (enableLogging && logLevel <= Log.ERROR) {
            return Log.e(tag, msg, tr);
        } else {
            return 0;
        }
    }



    /**
     * I int.
     *
     * @param tag the tag
     * @param msg the msg
     * @return the int
     */
    int i(String tag, String msg) {
        if (enableLogging && logLevel <= Log.INFO) {
            return Log.i(tag, msg);
        } else {
            return 0;
        }
    }

    /**
     * I int.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr  the tr
     * @return the int
     */
    int i(String tag, String msg, Throwable tr) {
        if (enableLogging && logLevel <= Log.INFO) {
            return Log.i(tag, msg, tr);
        } else {
            return 0;
        }
    }

    /**
     * Is loggable boolean.
     *
     * @param tag   the tag
     * @param level the level
     * @return the boolean
     */
    boolean isLoggable(String tag, int level) {
        // Asks the platform directly and ignores enableLogging and logLevel.
        return Log.isLoggable(tag, level);
    }

    /**
     * Println int.
     *
     * @param priority the priority
     * @param tag      the tag
     * @param msg      the msg
     * @return the int
     */
    int println(int priority, String tag, String msg) {
        // Always prints, whatever enableLogging and logLevel say.
        return Log.println(priority, tag, msg);
    }

    /**
     * V int.
     *
     * @param tag the tag
     * @param msg the msg
     * @return the int
     */
    int v(String tag, String msg) {
        if (enableLogging && logLevel <= Log.VERBOSE) {
            return Log.v(tag, msg);
        } else {
            return 0;
        }
    }


    /**
     * V int.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr  the tr
     * @return the int
     */
    int v(String tag, String msg, Throwable tr) {
        if (enableLogging && logLevel <= Log.VERBOSE) {
            return Log.v(tag, msg, tr);
        } else {
            return 0;
        }
    }

    /**
     * W int.
     *
     * @param tag the tag
     * @param msg the msg
     * @return the int
     */
    int w(String tag, String msg) {
        if (enableLogging && logLevel <= Log.WARN) {
            return Log.w(tag, msg);
        } else {
            return 0;
        }
    }

    /**
     * W int.
     *
     * @param tag the tag
     * @param tr  the tr
     * @return the int
     */
    int w(String tag, Throwable tr) {
        if (enableLogging && logLevel <= Log.WARN) {
            return Log.w(tag, tr);
        } else {
            return 0;
        }
    }


    /**
     * W int.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr  the tr
     * @return the int
     */
    int w(String tag, String msg, Throwable tr) {
        if (enableLogging && logLevel <= Log.WARN) {
            return Log.w(tag, msg, tr);
        } else {
            return 0;
        }
    }


    /**
     * Wtf int.
     *
     * @param tag the tag
     * @param msg the msg
     * @return the int
     */
    int wtf(String tag, String msg) {
        // ASSERT is the highest priority, so once logging is on, wtf passes at every standard
        // level.
        if (enableLogging && logLevel <= Log.ASSERT) {
            return Log.wtf(tag, msg);
        } else {
            return 0;
        }
    }

    /**
     * Wtf int.
     *
     * @param tag the tag
     * @param tr  the tr
     * @return the int
     */
    int wtf(String tag, Throwable tr) {
        if (enableLogging && logLevel <= Log.ASSERT) {
            return Log.wtf(tag, tr);
        } else {
            return 0;
        }
    }

    /**
     * Wtf int.
     *
     * @param tag the tag
     * @param msg the msg
     * @param tr  the tr
     * @return the int
     */
    int wtf(String tag, String msg, Throwable tr) {
        if (enableLogging && logLevel <= Log.ASSERT) {
            return Log.wtf(tag, msg, tr);
        } else {
            return 0;
        }
    }

}
