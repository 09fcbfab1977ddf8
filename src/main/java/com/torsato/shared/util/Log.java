/*
 * Wraps android.util.Log with static methods that share one default tag, which setDefaultTag can
 * change for all later calls in the process. The logi overloads write at info level only while the
 * static enabled flag is true. The logr, logw, loge and exceptionMessage methods ignore that flag
 * and always write. The Object overloads prefix the text with the caller's simple class name.
 */
package com.torsato.shared.util;

public class Log
{
    /**
     * Tag used by every overload that takes no tag of its own; static, so one setDefaultTag call
     * affects all callers.
     */
    private static String mDefaultTag = "Log";
    private static boolean mEnabled   = true;

    public static void setEnabled(boolean enabled)
    {
        mEnabled = enabled;
    }

    public static void logi(String output)
    {
        if (mEnabled)
            android.util.Log.i(mDefaultTag, output);
    }

    public static void logi(String tag, String output)
    {
        if (mEnabled)
            android.util.Log.i(tag, output);
    }

    public static void logi(Object object, String output)
    {
        // Prefixes the simple class name, e.g. "[PerfTimer] done"; a null object throws
        // NullPointerException from getClass.
        if (mEnabled)
            android.util.Log.i(mDefaultTag, "[" + object.getClass().getSimpleName() + "] " + output);
    }

    // Release mode logging, written regardless of the enabled flag.
    public static void logr(String tag, String output)
    {
        android.util.Log.i(tag, output);
    }

    public static void logr(Object object, String output)
    {
        android.util.Log.i(mDefaultTag, "[" + object.getClass().getSimpleName() + "] " + output);
    }

    public static void logr(String output)
    {
        android.util.Log.i(mDefaultTag, output);
    }

    public static void logr(String outputFormat, Object... args)
    {
        // String.format uses the default locale and throws if the format string and args do not
        // match.
        logr(String.format(outputFormat, args));
    }

    public static void logw(String output)
    {
        android.util.Log.w(mDefaultTag, output);
    }

    public static void logw(String outputFormat, Object... args)
    {
        logw(String.format(outputFormat, args));
    }

    public static void loge(String output)
    {
        android.util.Log.e(mDefaultTag, output);
    }

    public static boolean isEnabled()
    {
        return mEnabled;
    }

    public static void exceptionMessage(Exception e)
    {
        // A null argument logs nothing; otherwise the stack trace goes to standard error and
        // toString is logged at error level.
        if (e != null)
        {
            // store exception with system
            e.printStackTrace();

            android.util.Log.e(mDefaultTag, e.toString());
        }
    }

    public static void exceptionMessage(Error e)
    {
        if (e != null)
        {
            // store exception with system
            e.printStackTrace();

            android.util.Log.e(mDefaultTag, e.toString());
        }
    }

    public static void setDefaultTag(String defaultTag) {
        Log.mDefaultTag = defaultTag;
    }
}
