/*
 * STAND-IN for the camera device, not the real thing. Robolectric's ShadowCamera hands
 * takePicture an empty JPEG; this one keeps everything else of Robolectric's camera and hands the
 * JPEG callback a real JPEG made from the last preview frame given to invokePreviewCallback: grey
 * from its luma (the first width * height bytes of NV21), at the preview size, through
 * Bitmap.compress. Before any frame it is a plain grey image at the preview size. As a device
 * does, it refuses to take a picture while the preview is stopped.
 */
package com.gallalia.camera2;

import android.graphics.Bitmap;
import android.hardware.Camera;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.ShutterCallback;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.internal.DoNotInstrument;
import org.robolectric.shadows.ShadowCamera;

import java.io.ByteArrayOutputStream;

@DoNotInstrument
@Implements(Camera.class)
public class ShadowCameraDevice extends ShadowCamera
{
	private static final int JPEG_QUALITY = 90;
	private static final int GREY = 128;
	
	@RealObject
	private Camera mCamera;
	
	private byte[] mLastPreviewFrame = null;
	
	private static Camera sLastOpenedCamera = null;
	
	/**
	 * Keeps the camera the app opened, so the host side can feed it preview frames.
	 */
	@Implementation
	protected static Camera open(int cameraId)
	{
		sLastOpenedCamera = ShadowCamera.open(cameraId);
		return sLastOpenedCamera;
	}
	
	public static Camera getLastOpenedCamera()
	{
		return sLastOpenedCamera;
	}
	
	/**
	 * Remembers the frame (a copy: the app hands its buffers back to the camera), then lets
	 * Robolectric deliver it.
	 */
	@Override
	public void invokePreviewCallback(byte[] data)
	{
		mLastPreviewFrame = (data != null) ? data.clone() : null;
		super.invokePreviewCallback(data);
	}
	
	/**
	 * As a device does, the preview stops; then the shutter callback, no raw data (no raw buffer
	 * was given) and the JPEG.
	 */
	@Implementation
	@Override
	protected void takePicture(ShutterCallback shutter, PictureCallback raw, PictureCallback jpeg)
	{
		if (!isPreviewing())
		{
			throw new RuntimeException("takePicture failed");
		}
		
		byte[] picture = makeJpeg();
		
		stopPreview();
		
		if (shutter != null)
		{
			shutter.onShutter();
		}
		
		if (raw != null)
		{
			raw.onPictureTaken(null, mCamera);
		}
		
		if (jpeg != null)
		{
			jpeg.onPictureTaken(picture, mCamera);
		}
	}
	
	public byte[] getLastPreviewFrame()
	{
		return mLastPreviewFrame;
	}
	
	private byte[] makeJpeg()
	{
		// The JPEG is at the preview size and grey from luma only, whereas a device uses the
		// picture size set in the parameters and gives colour.
		Camera.Size size = getParameters().getPreviewSize();
		int width = size.width;
		int height = size.height;
		int[] pixels = new int[width * height];
		boolean hasFrame = (mLastPreviewFrame != null) && (mLastPreviewFrame.length >= width * height);
		
		for (int i = 0; i < pixels.length; i++)
		{
			int luma = hasFrame ? (mLastPreviewFrame[i] & 0xFF) : GREY;
			
			pixels[i] = 0xFF000000 | (luma << 16) | (luma << 8) | luma;
		}
		
		Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		bitmap.compress(Bitmap.CompressFormat.JPEG, JPEG_QUALITY, out);
		bitmap.recycle();
		
		return out.toByteArray();
	}
}
