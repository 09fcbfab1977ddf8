/*
 * Times code with System.nanoTime in eight static slots. start stores a timestamp in a slot, and
 * end or assertFasterThan later reads that slot and logs the elapsed whole milliseconds through
 * Log.logi, which writes nothing while Log is disabled.
 */
package com.torsato.shared.util;

public class PerfTimer
{
	/**
	 * Nanoseconds per millisecond and per second.
	 */
	public static final long MILLISECOND = 1000000L;
	public static final long SECOND = 1000000000L;

	/**
	 * Slots 0 to 7 only; any other index throws ArrayIndexOutOfBoundsException. Slots are shared
	 * by all callers.
	 */
	private static long[] timers = new long[8];

	public static void start()
	{
		start(0);
	}

	public static void start(int timerNumber)
	{
		timers[timerNumber] = System.nanoTime();
	}

	public static void end(String message)
	{
		end(0, message);
	}

	public static void end(int timerNumber, String message)
	{
		final long recordedTime = timers[timerNumber];
		final long currentTime = System.nanoTime();
		final long elapsedTime = currentTime - recordedTime;
		// Integer division truncates, e.g. 16,999,999 ns logs as 16ms. Calling end on a slot never
		// started subtracts 0.
		Log.logi("PerformanceTimer", String.format("[Java] %s time: %dms", message, elapsedTime / MILLISECOND));
	}

	/**
	 * limitNanos is the limit in nanoseconds, e.g. 16 * MILLISECOND for 16ms. The time is always
	 * logged; the throw only happens when enabled is true.
	 */
	public static void assertFasterThan(int timerNumber, String message, long limitNanos, boolean enabled)
	{
		final long recordedTime = timers[timerNumber];
		final long currentTime = System.nanoTime();
		final long elapsedTime = currentTime - recordedTime;
		Log.logi("PerformanceTimer", String.format("[Java] %s time: %dms", message, elapsedTime / MILLISECOND));
		if (enabled && elapsedTime > limitNanos)
		{
			Log.logi(message);
			throw new RuntimeException(message);
		}
	}
}
