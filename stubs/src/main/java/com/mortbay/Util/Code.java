// Stands in for com.mortbay.Util.Code of the Jetty 3 utility library (not on Maven Central):
// debug and warning log lines.
package com.mortbay.Util;

public class Code
{
    /** Debug lines are printed when the DEBUG system property is set, as in Jetty 3. */
    public static boolean debug = System.getProperty("DEBUG") != null;

    public static void debug(String message)
    {
        if (debug)
            System.err.println("DEBUG: " + message);
    }

    public static void warning(String message)
    {
        System.err.println("WARNING: " + message);
    }

    public static void warning(Throwable th)
    {
        System.err.println("WARNING: " + th);
        th.printStackTrace();
    }
}
