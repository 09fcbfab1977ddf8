/*
 * STAND-IN for the parts of the host that Robolectric does not play: the GL thread (it calls the
 * renderer that MainActivity gave its GLSurfaceView) and the camera hardware (it feeds preview
 * frames to the camera the app opened). Used by the start launcher and by the tests.
 */
package com.gallalia.camera2;

import android.hardware.Camera;
import android.opengl.GLSurfaceView;

import org.robolectric.Robolectric;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.util.ReflectionHelpers;

@DoNotInstrument
public class Camera2Host
{
	public static final int SURFACE_WIDTH = 1280;
	public static final int SURFACE_HEIGHT = 720;
	
	/**
	 * Adds a back camera (and a front one when asked), then builds MainActivity through its whole
	 * start: created, started and resumed, as Android would. Each call plays a new process, so
	 * the renderer's static load counters start again.
	 */
	public static MainActivity start(boolean withFrontCamera)
	{
		ShadowCamera.clearCameraInfo();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		if (withFrontCamera)
		{
			addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		}
		ReflectionHelpers.setStaticField(GL2Renderer.class, "mLoadedTextures", 0);
		ReflectionHelpers.setStaticField(GL2Renderer.class, "mLoadedStringTextures", 0);
		ReflectionHelpers.setStaticField(GL2Renderer.class, "mLoadedShaders", 0);
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}
	
	private static void addCamera(int id, int facing)
	{
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.canDisableShutterSound = true;
		ShadowCamera.addCameraInfo(id, info);
	}
	
	public static GL2Renderer renderer(MainActivity activity)
	{
		return ReflectionHelpers.getField(findGLView(activity.getWindow().getDecorView()), "mRenderer");
	}
	
	private static GLSurfaceView findGLView(android.view.View view)
	{
		if (view instanceof GLSurfaceView)
		{
			return (GLSurfaceView) view;
		}
		if (view instanceof android.view.ViewGroup)
		{
			android.view.ViewGroup group = (android.view.ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
			{
				GLSurfaceView found = findGLView(group.getChildAt(i));
				if (found != null)
				{
					return found;
				}
			}
		}
		return null;
	}
	
	/**
	 * Plays the GL thread: the surface is created and sized, then frames are drawn. The first
	 * frames load the resources and set the engine up; the later ones render.
	 */
	public static void createSurface(GL2Renderer renderer)
	{
		// The renderer gets null for GL10 and EGLConfig and runs on the calling thread, whereas
		// Android's GL thread passes real objects.
		renderer.onSurfaceCreated(null, null);
		renderer.onSurfaceChanged(null, SURFACE_WIDTH, SURFACE_HEIGHT);
	}
	
	public static void drawFrames(GL2Renderer renderer, int frames)
	{
		for (int i = 0; i < frames; i++)
		{
			renderer.onDrawFrame(null);
		}
	}
	
	public static Camera camera()
	{
		return ShadowCameraDevice.getLastOpenedCamera();
	}
	
	/**
	 * Hands the open camera's preview callback one NV21 frame at the preview size, its luma set
	 * to the given value.
	 */
	public static byte[] feedPreviewFrame(int luma)
	{
		Camera.Size size = camera().getParameters().getPreviewSize();
		byte[] frame = new byte[size.width * size.height * 3 / 2];
		java.util.Arrays.fill(frame, 0, size.width * size.height, (byte) luma);
		java.util.Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
		ShadowCameraDevice shadow = Shadow.extract(camera());
		shadow.invokePreviewCallback(frame);
		return frame;
	}
}
