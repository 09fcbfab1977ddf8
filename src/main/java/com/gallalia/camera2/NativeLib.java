/*
 * Two-way bridge between the Java side and a native library. The native declarations need that
 * library loaded before their first call, or the JVM throws UnsatisfiedLinkError. Most of them
 * take an int instance handle returned by getOrCreateInstance and released with destroyInstance.
 * The static message methods wrap their arguments in NativeMessage objects and post them through
 * the handler registered with setMainThreadHandler, which processes them on its own thread. The
 * hardwareEncoder methods forward to the shared HardwareEncoder instance.
 */
package com.gallalia.camera2;

import com.gallalia.camera2.message.NativeMessageAction;
import com.gallalia.camera2.message.NativeMessageOnPictureSaved;
import com.gallalia.camera2.message.NativeMessageOnSettingChanged;
import com.gallalia.camera2.message.NativeMessageOnTapToFocus;
import com.torsato.shared.codec.HardwareEncoder;

public class NativeLib 
{
	/**
	 * Shared by every message method. While it is null, either before setMainThreadHandler or
	 * after it is given null, messages are dropped without error.
	 */
	static private MainThreadHandler mMainThreadHandler = null;
	
	/**
	 * The three overloads differ only in the operation's type. A caller, Java or JNI, picks one by
	 * its argument types, and each builds the matching NativeMessageAction constructor.
	 */
	static public void messageAction(int key, int operation)
	{
		if (mMainThreadHandler != null)
		{
			mMainThreadHandler.sendNativeMessage(new NativeMessageAction(key, operation));
		}
	}
	
	static public void messageAction(int key, float operation)
	{
		if (mMainThreadHandler != null)
		{
			mMainThreadHandler.sendNativeMessage(new NativeMessageAction(key, operation));
		}
	}
	
	static public void messageAction(int key, String operation)
	{
		if (mMainThreadHandler != null)
		{
			mMainThreadHandler.sendNativeMessage(new NativeMessageAction(key, operation));
		}
	}
	
	/**
	 * Posting rather than calling directly lets this be invoked from any thread. The message's
	 * process then runs later on the handler's thread, with MainActivity.
	 */
	static public void messageOnPictureSaved(String path, boolean success)
	{
		if (mMainThreadHandler != null)
		{
			mMainThreadHandler.sendNativeMessage(new NativeMessageOnPictureSaved(path, success));
		}
	}
	
	static public void messageOnTapTopFocus(float tapx, float tapy, float focusx, float focusy)
	{
		if (mMainThreadHandler != null)
		{
			mMainThreadHandler.sendNativeMessage(new NativeMessageOnTapToFocus(tapx, tapy, focusx, focusy));
		}
	}
	
	static public void messageOnSettingChanged(String key, String stValue)
	{
		if (mMainThreadHandler != null)
		{
			mMainThreadHandler.sendNativeMessage(new NativeMessageOnSettingChanged(key, stValue));
		}
	}
	
	static public native boolean isDebug();
	static public native boolean isScreenCaptureBuild();
	/**
	 * Returns the int handle that the instance-taking methods below expect and that
	 * destroyInstance releases.
	 */
	static public native int getOrCreateInstance(int sharedInstance, boolean renderUi, int screenOrientation);
	static public native void destroyInstance(int instance);
	static public native void init(int instance, String device, String filesFolder, String pictureFolder, String videoFolder);
	static public native boolean setJpegImage(int instance, byte[] data, int displayRotation, int captureRotation, int flags);
	static public native void setYuv420Image(int instance, byte[] data, int width, int height, int displayRotation, int captureRotation, int cropFactor, long timestamp, int flags);
	static public native void initViewport(int instance, int width, int height, int orientation);
	static public native void render(int instance);
	static public native void update(int instance, float delta);
	static public native void onTouchDown(int instance, double time, float x, float y, int taps);
	static public native void onTouchMove(int instance, double time, float x, float y);
	/**
	 * Takes x and y as arrays rather than the single values onTouchMove takes.
	 */
	static public native void onTouchMoveM(int instance, double time, float[] x, float[] y);
	static public native void onTouchUp(int instance, double time, float x, float y);
	static public native void onVideoLoaded(int instance, long usecs);
	static public native void onKeyDown(int instance, int keycode);
	static public native void onAudioRecorderInitialized(int instance);
	static public native void onImportError(int instance, String message);
	static public native void addAppFlags(int instance, int flags);
	static public native void setCacheData(int instance, String key, String data);
	static public native void setFlashModes(int instance, int[] values);
	static public native void setWhiteBalanceModes(int instance, int[] values);
	static public native void setIsoValues(int instance, int[] values);
	static public native void setAutofocusAnimation(int instance, float x, float y, int status);
	static public native boolean isCameraMode(int instance);
	static public native void setRenderUi(int instance, boolean renderUi);
	static public native void setFocusAvailable(int instance, boolean value);
	static public native void setZoomAvailable(int instance, boolean value);
	static public native void setExposureCompensation(int instance, boolean available, int percentage);
	static public native void setAspectToggleAvailable(int instance, boolean value);
	static public native void onDoubleTap(int instance, float x, float y);
	static public native void openGallery(int instance);
	static public native void clearGalleryFiles(int instance);
	static public native void addGalleryFile(int instance, String path);
	static public native void capture(int instance, String filename, String originalsPath, int quality);
	static public native void setSetting(int instance, String key, int value);
	static public native void setSettingString(int instance, String key, String stValue);
	static public native void showSonyMenu(int instance);
	
	static public native void beginRecording(int instance, String path, int videoBitrate, int sampleRate, int audioBitrate, int audioChannels, int rotation);
	static public native void endRecording(int instance);
	static public native boolean currentEffectNeedsProcessing(int instance);
	static public native void onOrientationChanged(int instance, int orientation);
	static public native void addAudioSamples(int instance, short[] data, int length, int sampleRate);
	static public native void addAudioData(int instance, byte[] data, int sampleRate);
	static public native void onPlainVideoRecorded(int instance, int[] data, int w, int h);
	public static native void showToast(int instance, String message);
	public static native void onEndOfVideoFile(int instance);
	
	public static native int getArchitecture();
	public static native void addTexture(int instance, String name,   int[] pixels, int pixels_w, int pixels_h, int format, int internalFormat, int wrapMode, int filter);
	public static native void addPngTexture(int instance, String name, byte[] pixels, int size, int format, int wrapMode, int filter);
	public static native void addShader(int instance, String name, byte[] data, int type);
	
	/**
	 * Unlike the methods above, updateShader and updateTexture take no instance handle.
	 */
	public static native void updateShader(String name, byte[] data, int type);
	public static native void updateTexture(String name, int[] color, int size_x, int size_y, int offset_x, int offset_y);
	
	public static native int getMaxImageSize(int instance);
	public static native void addVideoThumbnail(int instance, String video_path, String thumbnail_path);
	
	/**
	 * Thin forwarders with no state of their own. Each fetches HardwareEncoder.getInstance() per
	 * call, so all of them act on the one shared encoder.
	 */
	static public boolean hardwareEncoderIsAvailable()
	{
		return HardwareEncoder.getInstance().isAvailable();
	}
	
	static public boolean hardwareEncoderIsSemiPlanarColorFormat()
	{
		return HardwareEncoder.getInstance().isSemiPlanarColorFormat();
	}
	
	static public void hardwareEncoderBegin(String path, int video_width, int video_height, int video_samplerate, int audio_samplerate, int audio_bitrate, int audio_channels)
	{
		HardwareEncoder.getInstance().begin(path, video_width, video_height, video_samplerate, audio_samplerate, audio_bitrate, audio_channels);
	}
	
	static public void hardwareEncoderAddVideoFrame(byte[] data, long pts)
	{
		HardwareEncoder.getInstance().addVideoFrame(data, pts);
	}
	
	static public void hardwareEncoderAddAudioFrame(byte[] data, long pts)
	{
		HardwareEncoder.getInstance().addAudioFrame(data, pts);
	}
	
	static public void hardwareEncoderEnd()
	{
		HardwareEncoder.getInstance().end();
	}
	
	/**
	 * Static, so one handler serves every caller, and the last value set wins.
	 */
	static public void setMainThreadHandler(MainThreadHandler handler)
	{
		mMainThreadHandler = handler;
	}
}
