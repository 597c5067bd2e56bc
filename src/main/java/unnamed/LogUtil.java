/*
 * Wraps android.util.Log with per-level methods that reach Log only when the constant ENABLED is
 * true. Because it is false, every wrapper does nothing. isLoggable is not gated and always asks
 * Log directly.
 */
package unnamed;

import android.util.Log;

public final class LogUtil {

    /**
     * The single switch for all wrapper methods; the level constants below do not affect the
     * wrappers.
     */
    public static final boolean ENABLED = false;

    /**
     * These level constants mirror Log's values, so callers can pass them to isLoggable without
     * importing Log.
     */
    public static final int VERBOSE = Log.VERBOSE;

    public static final int DEBUG = Log.DEBUG;

    public static final int INFO = Log.INFO;

    public static final int WARN = Log.WARN;

    public static final int ERROR = Log.ERROR;

    public static final int ASSERT = Log.ASSERT;

    public static boolean isLoggable(String tag, int level) {
        return Log.isLoggable(tag, level);
    }

    public static void verbose(String tag, String msg) {
        if (ENABLED) {
            Log.v(tag, msg);
        }
    }

    public static void verbose(String tag, String msg, Throwable tr) {
        if (ENABLED) {
            Log.v(tag, msg, tr);
        }
    }

    public static void debug(String tag, String msg) {
        if (ENABLED) {
            Log.d(tag, msg);
        }
    }

    public static void debug(String tag, String msg, Throwable tr) {
        if (ENABLED) {
            Log.d(tag, msg, tr);
        }
    }

    public static void info(String tag, String msg) {
        if (ENABLED) {
            Log.i(tag, msg);
        }
    }

    public static void info(String tag, String msg, Throwable tr) {
        if (ENABLED) {
            Log.i(tag, msg, tr);
        }
    }

    public static void warn(String tag, String msg) {
        if (ENABLED) {
            Log.w(tag, msg);
        }
    }

    public static void warn(String tag, String msg, Throwable tr) {
        if (ENABLED) {
            Log.w(tag, msg, tr);
        }
    }

    /**
     * Puts the throwable's toString on the first line, then one stack frame per line indented by
     * eight spaces. Only this throwable's own frames are printed, not those of its causes.
     */
    public static void verbose(String tag, Throwable tr) {
        if (ENABLED) {
            StringBuilder builder = new StringBuilder();
            builder.append(String.format("%s\n",tr.toString()));
            for(StackTraceElement elem : tr.getStackTrace()){
                    builder.append(String.format("        %s\n",elem.toString()));
            }
            Log.v(tag, builder.toString());
        }
    }

    public static void error(String tag, String msg) {
        if (ENABLED) {
            Log.e(tag, msg);
        }
    }

    public static void error(String tag, String msg, Throwable tr) {
        if (ENABLED) {
            Log.e(tag, msg, tr);
        }
    }
}
