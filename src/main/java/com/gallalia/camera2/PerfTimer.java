/*
 * Static stopwatch with eight slots. start stores System.nanoTime in a slot, and end logs the
 * whole milliseconds since that slot's start under the PerformanceTimer tag.
 */
package com.gallalia.camera2;

import com.torsato.shared.util.Log;

public class PerfTimer {
    private static long timers[] = new long[8];

    public static void start() {
        start(0);
    }

    public static void start(int mark) {
        timers[mark] = System.nanoTime();
    }

    public static void end(String message) {
        end(0, message);
    }

    public static void end(int mark, String message) {
        long start = timers[mark];
        long end = System.nanoTime();

        long totalTime = end - start;
        // Integer division truncates, so 2,999,999 ns logs as 2ms. A mark outside 0 to 7 throws
        // when the array is indexed.
        long totalTimeMs = totalTime / (1000 * 1000);

        Log.logi("PerformanceTimer", String.format("[Java] %s time: %dms", message, totalTimeMs));
    }
}
