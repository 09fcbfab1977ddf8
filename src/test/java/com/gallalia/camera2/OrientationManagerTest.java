/*
 * Feeds OrientationManager made-up accelerometer and magnetometer readings and checks the
 * orientation it reports in degrees. The first test moves gravity across the axes to find where
 * each 45-degree cone ends and what happens when no axis dominates; the second shows how the
 * display rotation and a landscape configuration shift the result.
 */
package com.gallalia.camera2;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.hardware.Sensor;
import android.view.Surface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDisplay;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class OrientationManagerTest {
	private static final float G = 9.8f;

	private final OrientationManager manager = new OrientationManager(Robolectric.buildActivity(MainActivity.class).get());

	/**
	 * Sends gravity first and then a fixed magnetic field, both with timestamp 1, before reading
	 * the orientation.
	 */
	private int feed(float gx, float gy, float gz) {
		manager.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[] { gx, gy, gz }).setTimestamp(1).build());
		manager.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
				.setValues(new float[] { 5f, 30f, -40f }).setTimestamp(1).build());
		return manager.getOrientation();
	}

	/**
	 * Gravity components of 9.8 at an angle in the x-y plane: at 50 degrees cos and sin give about
	 * 6.30 and 7.51.
	 */
	private static float cos(double degrees) {
		return (float) (G * Math.cos(Math.toRadians(degrees)));
	}

	private static float sin(double degrees) {
		return (float) (G * Math.sin(Math.toRadians(degrees)));
	}

	@Test
	public void eachAxisClaimsA45DegreeConeElseTheOrientationIsKept() {
		assertEquals(90, feed(cos(50), sin(50), 0));
		// 50 degrees from x lies nearer y and gives 90; 40 degrees lies nearer x and gives 0.
		assertEquals(0, feed(cos(40), sin(40), 0));
		assertEquals(180, feed(-G, 0, 0));
		assertEquals(270, feed(cos(-80), sin(-80), 0));
		// Gravity along z, or 50 degrees toward z, falls in no x or y cone, so the previous 270 is
		// kept.
		assertEquals(270, feed(0, 0, G));
		assertEquals(270, feed(cos(50), 0, sin(50)));
	}

	@Test
	public void landscapeDevicesShiftBy270() {
		ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
		display.setRotation(Surface.ROTATION_90);
		// At ROTATION_90 the gravity that read 0 upright reads 270.
		assertEquals(270, feed(G, 0, 0));
		assertEquals(0, feed(0, G, 0));
		display.setRotation(Surface.ROTATION_180);
		assertEquals(90, feed(0, G, 0));

		// With the landscape qualifier, y gravity at ROTATION_180 now gives 0 instead of 90.
		RuntimeEnvironment.setQualifiers("+land");
		display.setRotation(Surface.ROTATION_180);
		assertEquals(0, feed(0, G, 0));
		display.setRotation(Surface.ROTATION_270);
		assertEquals(270, feed(0, -G, 0));
	}
}
