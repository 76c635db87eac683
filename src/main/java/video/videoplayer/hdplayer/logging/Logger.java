/*
 * Static wrapper over android.util.Log. Each line is prefixed with the calling frame's simple
 * class name and line number, plus the current thread id. Each level has its own switch. The
 * master enabled flag gates debug, info, verbose, warn and debugWithTag, while error,
 * errorObjects, logException and logExceptionWithTag check only errorEnabled.
 */
package video.videoplayer.hdplayer.logging;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;

public class Logger {
    public static boolean verboseEnabled = true;
    public static boolean infoEnabled = true;
    public static boolean debugEnabled = true;
    public static boolean warnEnabled = true;
    public static boolean errorEnabled = true;
    /**
     * Shared tag for all output except debugWithTag and logExceptionWithTag, whose parameter
     * shadows it.
     */
    protected static String tag = "test";
    protected static boolean enabled = true;

    public static void setEnabled(boolean enabled) {
        Logger.enabled = enabled;
    }

    public static void debug(String message) {
        if (enabled && debugEnabled) {
            // Index 4 picks a fixed frame depth counted from getStackTrace through callerLocation
            // and this method; any extra wrapper layer shifts which frame gets reported.
            String line = callerLocation(4) + prefixMessage(message);
            Log.d(tag, line);
        }
    }

    public static void error(String message) {
        if (errorEnabled) {
            String line = callerLocation(4) + prefixMessage(message);
            Log.e(tag, line);
        }
    }

    public static void info(String message) {
        if (enabled && infoEnabled) {
            String line = callerLocation(4) + prefixMessage(message);
            Log.i(tag, line);
        }
    }

    public static void verbose(String message) {
        if (enabled && verboseEnabled) {
            String line = callerLocation(4) + prefixMessage(message);
            Log.v(tag, line);
        }
    }

    public static void warn(String message) {
        if (enabled && warnEnabled) {
            String line = callerLocation(4) + prefixMessage(message);
            Log.w(tag, line);
        }
    }

    public static void debugWithTag(String tag, String message) {
        if (enabled && debugEnabled) {
            String line = callerLocation(4) + prefixMessage(message);
            Log.d(tag, line);
        }
    }

    public static void errorObjects(Object... args) {
        if (errorEnabled) {
            String line = callerLocation(4) + buildMessage(args);
            Log.e(tag, line);
        }
    }

    public static void logException(Throwable t) {
        if (errorEnabled) {
            // Because this goes through error, error's index 4 lands one frame nearer than for a
            // direct call, so the location differs from a direct error call.
            error(stackTraceToString(t));
        }
    }

    /**
     * Like logException, but under the given tag instead of the shared one.
     */
    public static void logExceptionWithTag(String tag, Throwable t) {
        if (errorEnabled) {
            String line = callerLocation(4) + prefixMessage(stackTraceToString(t));
            Log.e(tag, line);
        }
    }

    /**
     * Arguments are appended with no separator; on thread 7, args ("a", 1, null) give " [7]
     * a1null".
     */
    public static String buildMessage(Object... args) {
        StringBuilder sb = new StringBuilder();
        long id = Thread.currentThread().getId();
        sb.append(" [").append(id).append("] ");
        for (Object arg : args) {
            sb.append(arg);
        }
        return sb.toString();
    }

    public static String stackTraceToString(Throwable t) {
        StringWriter stringWriter = new StringWriter();
        t.printStackTrace(new PrintWriter(stringWriter));
        return stringWriter.toString();
    }

    public static String prefixMessage(String message) {
        long id = Thread.currentThread().getId();
        // For thread 12 and "done" this returns " [12] done".
        return " [" + id + "] " + message;
    }

    public static String callerLocation(int stackPosition) {
        StackTraceElement[] st = Thread.currentThread().getStackTrace();
        StringBuffer location = new StringBuffer();
        final String className = st[stackPosition].getClassName();
        final String[] classnames = className.split("\\.");
        final int number = classnames.length;
        final String simpleName = classnames[number - 1];
        return location.append("[" + simpleName).append(":" + st[stackPosition].getLineNumber() + "] ").toString();
    }
}
