/*
 * Writes debug entries to Android's log under one tag, but only after init has found the app
 * debuggable; until init runs, every call does nothing. The many public log methods differ only in
 * the kind word they pass to write, which puts the caller's file and line in front of the entry.
 * failIfDebuggable turns a bad state into a crash in debuggable builds and does nothing in other
 * builds.
 */
package com.kk.yingyu100.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.util.Log;

/**
 * Debug log: on only in a debuggable build (set by init). Each entry names the calling file and
 * line, the kind of event and the values given.
 */
public class LogUtils {

    private static final String TAG = "yingyu100";

    /**
     * Stays false until init is called, so entries logged earlier in start-up are dropped.
     */
    private static boolean debug = false;

    public static void init(Context context) {
        debug = (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isDebug() {
        return debug;
    }

    /** Logging, and the crash files that go with it, are on in a debuggable build. */
    public static boolean isEnabled() {
        return debug;
    }

    private static void write(String kind, Object... values) {
        if (!debug) {
            return;
        }
        // Frame 0 is write, frame 1 the public wrapper such as logError, and frame 2 its caller;
        // calling write through any other depth would name the wrong file and line.
        StackTraceElement caller = new Throwable().getStackTrace()[2];
        StringBuilder sb = new StringBuilder();
        sb.append(caller.getFileName()).append(':').append(caller.getLineNumber()).append(' ').append(kind);
        for (Object value : values) {
            // Each value is joined after a space through String.valueOf, so a null value prints as
            // null and an exception prints as its toString, without its stack.
            sb.append(' ').append(value);
        }
        Log.d(TAG, sb.toString());
    }

    public static void log(Object... values) { write("log", values); }

    public static void logError(Object... values) { write("error", values); }

    public static void logWarning(Object... values) { write("warning", values); }

    public static void logMessage(Object... values) { write("message", values); }

    public static void logTag(Object... values) { write("tag", values); }

    public static void logCode(Object... values) { write("code", values); }

    public static void logValue(Object... values) { write("value", values); }

    public static void logUnexpected(Object... values) { write("unexpected", values); }

    public static void logUnexpectedValue(Object... values) { write("unexpected value", values); }

    public static void logUnhandled(Object... values) { write("unhandled", values); }

    public static void logUnhandledResult(Object... values) { write("unhandled result", values); }

    public static void logUnknownCode(Object... values) { write("unknown code", values); }

    public static void logUnknownType(Object... values) { write("unknown type", values); }

    public static void logUnknownTask(Object... values) { write("unknown task", values); }

    public static void logInvalid(Object... values) { write("invalid", values); }

    public static void logInvalidValue(Object... values) { write("invalid value", values); }

    public static void logInvalidState(Object... values) { write("invalid state", values); }

    public static void logInvalidInput(Object... values) { write("invalid input", values); }

    public static void logMissingData(Object... values) { write("missing data", values); }

    public static void logMissingArgument(Object... values) { write("missing argument", values); }

    public static void logNull(Object... values) { write("null", values); }

    /** Logs the current stack. */
    public static void logStack() {
        if (debug) {
            // Passing a new Throwable makes Log.d print the stack trace of this call site after
            // the message.
            Log.d(TAG, "stack", new Throwable());
        }
    }

    /** In a debuggable build a state that must not happen stops the app at once. */
    public static void failIfDebuggable(String message) {
        // In a build that is not debuggable the call returns, and the caller carries on past the
        // bad state.
        if (debug) {
            throw new IllegalStateException(message);
        }
    }
}
