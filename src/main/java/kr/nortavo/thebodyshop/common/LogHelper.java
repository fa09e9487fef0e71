/*
 * Filters android.util.Log output by one static minimum level. Each public method passes its level
 * to printLog. printLog drops the message when that level ranks below the threshold or the message
 * is empty, and otherwise writes it under LOG_TAG plus a one-letter suffix.
 */
package kr.nortavo.thebodyshop.common;

import android.util.Log;

import org.apache.commons.lang3.StringUtils;

/**
 * Logger Helper Class
 *
 */
public class LogHelper {

    /**
     * Until setLogLevel is called, only warn and err produce output.
     */
    private static LOG_LEVEL logLvl = LOG_LEVEL.LOG_LEVEL_WARN;   // default : WARN

    /**
     * Declaration order is the filter order, and DEBUG ranks above INFO here. Reordering these
     * constants changes which messages print.
     */
    public enum LOG_LEVEL {
        LOG_LEVEL_VERBOSE,
        LOG_LEVEL_INFO,
        LOG_LEVEL_DEBUG,
        LOG_LEVEL_WARN,
        LOG_LEVEL_ERR
    }


    public static void setLogLevel(LOG_LEVEL lvl) {
        logLvl = lvl;
    }


    public static void verbose(String message) {
        printLog(LOG_LEVEL.LOG_LEVEL_VERBOSE, message);
    }


    public static void info(String message) {
        printLog(LOG_LEVEL.LOG_LEVEL_INFO, message);
    }


    public static void debug(String message) {
        printLog(LOG_LEVEL.LOG_LEVEL_DEBUG, message);
    }


    public static void warn(String message) {
        printLog(LOG_LEVEL.LOG_LEVEL_WARN, message);
    }


    public static void err(String message) {
        printLog(LOG_LEVEL.LOG_LEVEL_ERR, message);
    }


    private static void printLog(LOG_LEVEL level, String message) {
            // Example: the threshold is WARN (ordinal 3) and debug is ordinal 2; 3 > 2, so the
            // message is dropped. err is ordinal 4, so it prints.
            if(logLvl.ordinal() > level.ordinal() || StringUtils.isEmpty(message)) {
                return;
            }

        switch (level) {
            case LOG_LEVEL_VERBOSE:
                Log.v(Constants.LOG_TAG + "[V]", message);
                return;

            case LOG_LEVEL_INFO:
                Log.i(Constants.LOG_TAG + "[I]", message);
                return;

            case LOG_LEVEL_DEBUG:
                Log.d(Constants.LOG_TAG + "[D]", message);
                return;

            case LOG_LEVEL_WARN:
                Log.w(Constants.LOG_TAG + "[W]", message);
                return;

            case LOG_LEVEL_ERR:
                Log.e(Constants.LOG_TAG + "[E]", message);
        }
    }
}
