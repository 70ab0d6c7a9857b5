/*
 * Sends each log line to the platform log and, while a log file is set, also appends it there with
 * a millisecond timestamp. Every public form ends in log(), which checks the enabled flag first;
 * forms without a tag take one from the caller's stack frame, and formatted forms go through a
 * US-locale String.format. The flag and the file are static and volatile, shared by all threads.
 */
package com.ixtenix.funnetworks.util;

import android.content.Context;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.Locale;

/**
 * The libraries' log: hands each line to android.util.Log and, while the writable logger is on, appends
 * it to a file in the app's files folder. Release builds turn it off with disableLogging().
 */
public class Logger {

    private static final String DEFAULT_TAG = "Engine";
    private static final String LOG_FILE = "log.txt";

    /**
     * Starts on; once disableLogging sets it false, nothing here turns it back on, and no line
     * reaches either output.
     */
    private static volatile boolean enabled = true;
    /**
     * Null means no file output; it is read once per line in log().
     */
    private static volatile File logFile;

    public static void disableLogging() {
        enabled = false;
    }

    /** Turns writing every line to files/log.txt on or off. */
    public static void toggleWritableLogger(Context context, boolean on) {
        logFile = on ? new File(context.getFilesDir(), LOG_FILE) : null;
    }

    public static void verbose(String message) {
        log(android.util.Log.VERBOSE, callerTag(), message, null);
    }

    public static void verbose(String tag, String message) {
        log(android.util.Log.VERBOSE, tag, message, null);
    }

    public static void verbose(String tag, String format, Object... args) {
        log(android.util.Log.VERBOSE, tag, format(format, args), null);
    }

    public static void debug(String message) {
        log(android.util.Log.DEBUG, callerTag(), message, null);
    }

    public static void debug(String tag, String message) {
        log(android.util.Log.DEBUG, tag, message, null);
    }

    public static void debug(String tag, String message, Throwable t) {
        log(android.util.Log.DEBUG, tag, message, t);
    }

    public static void debug(String tag, String format, Object... args) {
        log(android.util.Log.DEBUG, tag, format(format, args), null);
    }

    public static void info(String tag, String message) {
        log(android.util.Log.INFO, tag, message, null);
    }

    public static void warning(String tag, String message) {
        log(android.util.Log.WARN, tag, message, null);
    }

    public static void error(String message) {
        log(android.util.Log.ERROR, callerTag(), message, null);
    }

    public static void error(String tag, String message) {
        log(android.util.Log.ERROR, tag, message, null);
    }

    public static void error(String tag, String message, Throwable t) {
        log(android.util.Log.ERROR, tag, message, t);
    }

    private static String format(String format, Object... args) {
        try {
            return String.format(Locale.US, format, args);
        } catch (RuntimeException e) {
            // A bad pattern or a wrong argument throws, so the raw pattern is logged instead and
            // the logging call never fails; format("%d", "x") gives "%d".
            return format;
        }
    }

    /** For the forms without a tag: the calling class and method. */
    private static String callerTag() {
        // Frame 0 is this method, frame 1 the public Logger form and frame 2 its caller; a caller
        // com.a.Game.start gives the tag "Game.start".
        StackTraceElement[] stack = new Throwable().getStackTrace();
        if (stack.length < 3) return DEFAULT_TAG;
        String className = stack[2].getClassName();
        return className.substring(className.lastIndexOf('.') + 1) + "." + stack[2].getMethodName();
    }

    private static void log(int priority, String tag, String message, Throwable t) {
        if (!enabled) return;
        // A null message prints as "null"; a throwable's stack trace follows on new lines.
        String text = t == null ? String.valueOf(message) : message + "\n" + android.util.Log.getStackTraceString(t);
        android.util.Log.println(priority, tag, text);
        // Reading the volatile once means a toggle off between the check and the write cannot null
        // it here.
        File file = logFile;
        if (file == null) return;
        // Appends from several threads are serialized so their lines do not interleave; the file
        // is opened and closed for each line.
        synchronized (Logger.class) {
            try (PrintWriter out = new PrintWriter(new FileWriter(file, true))) {
                out.println(System.currentTimeMillis() + " " + tag + ": " + text);
            } catch (IOException e) {
                // Write failures only go to the platform log and are never thrown.
                android.util.Log.w(DEFAULT_TAG, "Cannot write the log file: " + e);
            }
        }
    }
}
