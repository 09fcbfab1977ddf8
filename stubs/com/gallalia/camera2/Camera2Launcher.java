/*
 * The start: Robolectric runs this class (see the README's start command). It plays only the
 * host's part: builds MainActivity, plays the GL thread and the camera (a few preview frames),
 * then prints what the native engine stand-in received. Its name keeps a plain `mvn test` from
 * running it.
 */
package com.gallalia.camera2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class Camera2Launcher
{
	@Test
	public void start()
	{
		MainActivity activity = Camera2Host.start(true);
		GL2Renderer renderer = Camera2Host.renderer(activity);
		
		Camera2Host.createSurface(renderer);
		Camera2Host.drawFrames(renderer, 6);
		for (int i = 0; i < 3; i++)
		{
			Camera2Host.feedPreviewFrame(64 + 32 * i);
			Camera2Host.drawFrames(renderer, 1);
		}
		
		ShadowNativeLib.Engine engine = ShadowNativeLib.engine(activity.getAppInstanceId());
		System.out.println("Camera 2 started under Robolectric. The engine stand-in received:");
		System.out.println(engine);
	}
}
