/*
 * Static logger that filters messages by a one-letter level, joins the message with its arguments,
 * and passes the result to every registered LogStrategy. The level methods (d, e, w, i, v, wtf)
 * all go through the private log, which checks the level and builds the text. The public
 * four-argument log skips the level check. It adds any stack trace and then calls each strategy
 * with the fixed tag. With no strategy added, messages are built but go nowhere.
 */
package com.briletro.print.log;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public final class Logger {
    private static final String TAG = "icod";
    /**
     * Only the first character is read by isLoggable; the default "V" lets every priority through.
     */
    private static String currentLevel="V";


    public static void d(String message, Object... args) {
        log(Log.DEBUG, null, message, args);
    }

    public static void d(Object object) {
        log(Log.DEBUG, null, Utils.toString(object));
    }

    public static void e(String message, Object... args) {
        e(null, message, args);
    }

    public static void e(Throwable throwable, String message, Object... args) {
        log(Log.ERROR, throwable, message, args);
    }

    public static void w(String message, Object... args) {
        log(Log.WARN, null, message, args);
    }


    public static void i(String message, Object... args) {
        log(Log.INFO, null, message, args);
    }

    public static void v(String message, Object... args) {
        log(Log.VERBOSE, null, message, args);
    }

    public static void wtf(String message, Object... args) {
        log(Log.ASSERT, null, message, args);
    }

    private static List<LogStrategy> logStrategy = new ArrayList<LogStrategy>();

    /**
     * Example: a message "fail" with a throwable becomes "fail : " followed by the stack trace
     * text.
     */
    public static synchronized void log(int priority, String tag, String message, Throwable throwable) {
        if (throwable != null && message != null) {
            message += " : " + Utils.getStackTraceString(throwable);
        }
        if (throwable != null && message == null) {
            message = Utils.getStackTraceString(throwable);
        }
        // An empty or missing message still reaches the strategies, as this placeholder text.
        if (Utils.isEmpty(message)) {
            message = "Empty/NULL log message";
        }

        for (LogStrategy adapter : logStrategy) {
            adapter.log(priority,tag,message);
        }
    }

    public static void clearLogAdapters() {
        logStrategy.clear();
    }

    public static void addLogStrategy(LogStrategy logStrategy) {
        Logger.logStrategy.add(Utils.checkNotNull(logStrategy));
    }

    /**
     * The level check runs first, so a filtered call never formats its arguments.
     */
    private static synchronized void log(int priority, Throwable throwable, String msg, Object... args) {
        if (!isLoggable(currentLevel, priority)){
            return;
        }
        Utils.checkNotNull(msg);
        String message = createMessage(msg, args);
        log(priority, TAG, message, throwable);
    }

    /**
     * Example: level "W" maps to Log.WARN (5), so Log.INFO (4) is dropped and Log.ERROR (6)
     * passes. A null or empty level drops everything.
     */
    private  static boolean isLoggable(String mlogLevel, int priority){
        if (mlogLevel == null || mlogLevel.length() == 0) {
            return false;
        }
        int myLogLevel;
        switch (mlogLevel.charAt(0)) {
            case 'V':
                myLogLevel = Log.VERBOSE;
                break;
            case 'D':
                myLogLevel = Log.DEBUG;
                break;
            case 'W':
                myLogLevel = Log.WARN;
                break;
            case 'E':
                myLogLevel = Log.ERROR;
                break;
            // 'U', and any letter not listed (lowercase too), map to 0, so every priority passes.
            case 'U':
                myLogLevel = 0;
                break;
            case 'A':
                myLogLevel = Log.ASSERT;
                break;
            case 'I':
                myLogLevel = Log.INFO;
                break;
            default:
                myLogLevel = 0;
        }

        if (priority>=myLogLevel){
            return true;
        }else{
            return false;
        }

    }

    /**
     * Arguments are appended with no separator: ("size ", 5) gives "size " followed by
     * Utils.toString(5).
     */
    private static String createMessage(String message, Object... args) {
        int argCount = args == null ? 0 : args.length;
        StringBuilder sb = new StringBuilder();
        sb.append(message);
        if (argCount>0){
            for (int i = 0; i < argCount; i++) {
                sb.append(Utils.toString(args[i]));
            }
        }
        return sb.toString();
    }

    /**
     * Takes effect on the next call.
     */
    public static void setCurrentLevel(String currentLevel) {
        Logger.currentLevel = currentLevel;
    }

}
