/*
 * STAND-IN for the native engine, not the real thing. The engine (preview, effects and the whole
 * on-screen interface, drawn with OpenGL) is not in this repository and is not rebuilt; this
 * Robolectric shadow of NativeLib's native methods keeps what the Java side hands it, per
 * instance, and answers what the Java side waits on: instance numbers, JPEG acceptance, saving a
 * captured picture, driving HardwareEncoder while recording an mp4, and the few queries. It draws
 * nothing, applies no effect and has no user interface of its own: the engine's buttons are
 * played by the host calling NativeLib.messageAction with the ids in NativeMessageAction.
 */
package com.gallalia.camera2;

import android.os.SystemClock;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.annotation.internal.DoNotInstrument;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@DoNotInstrument
@Implements(NativeLib.class)
public class ShadowNativeLib
{
	/**
	 * The largest picture side the engine stand-in takes for effects.
	 */
	public static final int MAX_IMAGE_SIZE = 2048;
	
	public static final String TOUCH_DOWN = "down";
	public static final String TOUCH_MOVE = "move";
	public static final String TOUCH_UP = "up";
	public static final String DOUBLE_TAP = "doubleTap";
	
	/**
	 * One texture or shader as the Java side handed it; the field names say what GL2Renderer
	 * passes in each position.
	 */
	public static class TextureData
	{
		public String name;
		public int[] pixels;		// addTexture, updateTexture
		public byte[] png;			// addPngTexture
		public int width;
		public int height;
		public int format;
		public int internalFormat;	// addTexture only
		public int wrapMode;
		public int filter;
		public int offsetX;			// updateTexture only
		public int offsetY;
	}
	
	public static class ShaderData
	{
		public String name;
		public byte[] source;
		public int type;
	}
	
	public static class Touch
	{
		public String type;			// TOUCH_DOWN, TOUCH_MOVE, TOUCH_UP or DOUBLE_TAP
		public double time;			// 0 for a double tap, which carries none
		public float[] x;			// one entry, or one per pointer for the multi-touch move
		public float[] y;
		public int taps;			// onTouchDown's last argument
		
		Touch(String type, double time, float[] x, float[] y, int taps)
		{
			this.type = type;
			this.time = time;
			this.x = x;
			this.y = y;
			this.taps = taps;
		}
		
		public String toString()
		{
			StringBuilder sb = new StringBuilder(type);
			
			for (int i = 0; i < x.length; i++)
			{
				sb.append(i == 0 ? " " : ",").append("(").append(x[i]).append(", ").append(y[i]).append(")");
			}
			
			return sb.toString();
		}
	}
	
	/**
	 * What one engine instance holds.
	 */
	public static class Engine
	{
		public final int id;
		public boolean destroyed = false;
		public boolean renderUi;
		public int screenOrientation;		// getOrCreateInstance
		public int orientation;				// onOrientationChanged
		
		// init(instance, Build.DEVICE, files folder, picture folder, video folder)
		public String[] initArgs = null;
		public final Map<String, String> cacheData = new LinkedHashMap<String, String>();
		
		public final Map<String, TextureData> textures = new LinkedHashMap<String, TextureData>();
		public final Map<String, ShaderData> shaders = new LinkedHashMap<String, ShaderData>();
		
		public final Map<String, Integer> settings = new LinkedHashMap<String, Integer>();
		public final Map<String, String> stringSettings = new LinkedHashMap<String, String>();
		
		public int[] flashModes = null;
		public int[] whiteBalanceModes = null;
		public int[] isoValues = null;
		public int appFlags = 0;			// every addAppFlags, or'ed
		
		public boolean focusAvailable = false;
		public boolean zoomAvailable = false;
		public boolean aspectToggleAvailable = false;
		public boolean exposureCompensationAvailable = false;
		public int exposureCompensation = 0;
		
		public float autofocusX = 0.5f;
		public float autofocusY = 0.5f;
		public int autofocusStatus = Constants.AUTOFOCUS_STATE_IDLE;
		
		public int viewportWidth = 0;
		public int viewportHeight = 0;
		public int viewportOrientation = 0;
		
		public int framesRendered = 0;
		public int updates = 0;
		public double updateTime = 0;		// sum of the update deltas, in seconds
		
		// The last frame given to setYuv420Image (a copy: the Java side hands the buffer back to
		// the camera right after the call)
		public byte[] previewData = null;
		public int previewWidth = 0;
		public int previewHeight = 0;
		public int previewDisplayRotation = 0;
		public int previewCaptureRotation = 0;
		public int previewCropFactor = 0;
		public long previewTimestampUs = 0;
		public int previewFlags = 0;
		public int previewFrames = 0;
		
		// The last JPEG accepted by setJpegImage
		public byte[] jpeg = null;
		public int jpegDisplayRotation = 0;
		public int jpegCaptureRotation = 0;
		public int jpegFlags = 0;
		public int jpegsAccepted = 0;
		public int jpegsRejected = 0;
		
		// The last capture
		public int captures = 0;
		public String capturePath = null;
		public String captureOriginalsPath = null;
		public int captureQuality = 0;
		public boolean captureSaved = false;
		
		public boolean cameraMode = true;	// false once a picture or a video is imported
		
		public final List<String> galleryFiles = new ArrayList<String>();
		public boolean galleryOpen = false;
		public final Map<String, String> videoThumbnails = new LinkedHashMap<String, String>();
		
		public final List<String> toasts = new ArrayList<String>();
		public final List<String> importErrors = new ArrayList<String>();
		public final List<Integer> keys = new ArrayList<Integer>();
		public final List<Touch> touches = new ArrayList<Touch>();
		
		public long videoDurationUs = -1;	// onVideoLoaded
		public boolean endOfVideo = false;
		
		public int[] plainVideoFrame = null;
		public int plainVideoWidth = 0;
		public int plainVideoHeight = 0;
		
		public int sonyMenuShown = 0;
		
		// Recording
		public boolean recording = false;
		public int recordings = 0;
		public String recordingPath = null;
		public int recordingVideoBitrate = 0;
		public int recordingSamplerate = 0;
		public int recordingAudioBitrate = 0;
		public int recordingAudioChannels = 0;
		public int recordingRotation = 0;
		public boolean recordingWithHardwareEncoder = false;	// an mp4 with HardwareEncoder available; else (webm) the engine's own encoder, not rebuilt
		public boolean audioRecorderInitialized = false;
		public boolean encoderStarted = false;	// hardwareEncoderBegin called, at the first frame
		public int encoderWidth = 0;
		public int encoderHeight = 0;
		public int encodedVideoFrames = 0;
		public int skippedVideoFrames = 0;
		public long encodedAudioBytes = 0;
		public long lastVideoPtsMs = -1;
		public long lastAudioPtsMs = -1;
		public long audioSamplesReceived = 0;
		
		private long mRecordingStartMs = 0;
		private long mFirstTimestampUs = -1;
		private long mAudioFramesEncoded = 0;
		private final List<byte[]> mPendingAudio = new ArrayList<byte[]>();
		
		Engine(int id, boolean renderUi, int screenOrientation)
		{
			this.id = id;
			this.renderUi = renderUi;
			this.screenOrientation = screenOrientation;
			this.orientation = screenOrientation;
		}
		
		public String toString()
		{
			return "engine " + id + (destroyed ? " (destroyed)" : "") + "\n"
				+ "  init: " + (initArgs == null ? "no" : String.join(", ", initArgs)) + "\n"
				+ "  textures: " + textures.size() + ", shaders: " + shaders.size() + "\n"
				+ "  viewport: " + viewportWidth + "x" + viewportHeight + " orientation " + viewportOrientation + "\n"
				+ "  frames rendered: " + framesRendered + ", preview frames: " + previewFrames
				+ (previewData == null ? "" : " (last " + previewWidth + "x" + previewHeight + ", flags " + previewFlags + ")") + "\n"
				+ "  app flags: 0x" + Integer.toHexString(appFlags)
				+ ", flash modes: " + Arrays.toString(flashModes)
				+ ", white balance: " + Arrays.toString(whiteBalanceModes)
				+ ", ISO: " + Arrays.toString(isoValues) + "\n"
				+ "  focus: " + focusAvailable + ", zoom: " + zoomAvailable + ", aspect toggle: " + aspectToggleAvailable
				+ ", exposure compensation: " + exposureCompensationAvailable + " " + exposureCompensation + "%\n"
				+ "  autofocus ring: (" + autofocusX + ", " + autofocusY + ") status " + autofocusStatus + "\n"
				+ "  settings: " + settings + " " + stringSettings + "\n"
				+ "  JPEGs accepted: " + jpegsAccepted + ", rejected: " + jpegsRejected
				+ ", captures: " + captures + (capturePath == null ? "" : " (last " + capturePath + (captureSaved ? ", saved)" : ", not saved)")) + "\n"
				+ "  recordings: " + recordings + (recordingPath == null ? "" : " (last " + recordingPath
						+ ", video frames encoded " + encodedVideoFrames + ", audio bytes encoded " + encodedAudioBytes + ")") + "\n"
				+ "  gallery: " + galleryFiles.size() + " files" + (galleryOpen ? ", open" : "") + ", thumbnails: " + videoThumbnails.size() + "\n"
				+ "  toasts: " + toasts + ", import errors: " + importErrors + "\n"
				+ "  keys: " + keys + ", touches: " + touches + ", orientation: " + orientation + "\n"
				+ "  video duration: " + videoDurationUs + " us" + (endOfVideo ? ", at its end" : "")
				+ ", Sony menu shown: " + sonyMenuShown;
		}
	}
	
	private static final Map<Integer, Engine> sEngines = new LinkedHashMap<Integer, Engine>();
	private static int sNextInstance = 1;
	private static boolean sCurrentEffectNeedsProcessing = false;
	private static final List<ShaderData> sUpdatedShaders = new ArrayList<ShaderData>();
	private static final List<TextureData> sUpdatedTextures = new ArrayList<TextureData>();
	private static Object sApplication = null;
	
	/**
	 * Clears everything. Robolectric runs @Resetter methods only for shadows that its annotation
	 * processor has listed, so the state is also cleared whenever a new test (a new Application)
	 * reaches the engine.
	 */
	@Resetter
	public static synchronized void reset()
	{
		sEngines.clear();
		sNextInstance = 1;
		sCurrentEffectNeedsProcessing = false;
		sUpdatedShaders.clear();
		sUpdatedTextures.clear();
	}
	
	private static synchronized void checkTest()
	{
		Object application = RuntimeEnvironment.getApplication();
		
		if (application != sApplication)
		{
			reset();
			sApplication = application;
		}
	}
	
	/**
	 * The state of an instance, or null when it was never handed out.
	 */
	public static synchronized Engine engine(int instance)
	{
		checkTest();
		return sEngines.get(instance);
	}
	
	public static synchronized Collection<Engine> engines()
	{
		checkTest();
		return new ArrayList<Engine>(sEngines.values());
	}
	
	/**
	 * What the engine's effect bar would do: tell whether the picked effect needs the picture
	 * processed (and so the smaller effect picture size and the originals).
	 */
	public static synchronized void setCurrentEffectNeedsProcessing(boolean needsProcessing)
	{
		checkTest();
		sCurrentEffectNeedsProcessing = needsProcessing;
	}
	
	/**
	 * The shaders and textures received through updateShader and updateTexture, in order.
	 */
	public static synchronized List<ShaderData> updatedShaders()
	{
		checkTest();
		return new ArrayList<ShaderData>(sUpdatedShaders);
	}
	
	public static synchronized List<TextureData> updatedTextures()
	{
		checkTest();
		return new ArrayList<TextureData>(sUpdatedTextures);
	}
	
	/**
	 * An instance's state; calls for a number never handed out get a state of their own, as the
	 * engine would not check.
	 */
	private static synchronized Engine state(int instance)
	{
		checkTest();
		
		Engine engine = sEngines.get(instance);
		
		if (engine == null)
		{
			engine = new Engine(instance, true, 0);
			sEngines.put(instance, engine);
		}
		
		return engine;
	}
	
	@Implementation
	protected static boolean isDebug()
	{
		return false;
	}
	
	@Implementation
	protected static boolean isScreenCaptureBuild()
	{
		return false;
	}
	
	@Implementation
	protected static synchronized int getOrCreateInstance(int sharedInstance, boolean renderUi, int screenOrientation)
	{
		checkTest();
		
		if (sharedInstance != 0)
		{
			state(sharedInstance);
			return sharedInstance;
		}
		
		int instance = sNextInstance++;
		sEngines.put(instance, new Engine(instance, renderUi, screenOrientation));
		
		return instance;
	}
	
	@Implementation
	protected static void destroyInstance(int instance)
	{
		Engine engine = state(instance);
		
		if (engine.recording)
		{
			endRecording(instance);
		}
		
		engine.destroyed = true;
	}
	
	@Implementation
	protected static void init(int instance, String device, String filesFolder, String pictureFolder, String videoFolder)
	{
		state(instance).initArgs = new String[] { device, filesFolder, pictureFolder, videoFolder };
	}
	
	@Implementation
	protected static boolean setJpegImage(int instance, byte[] data, int displayRotation, int captureRotation, int flags)
	{
		Engine engine = state(instance);
		
		if (data == null || data.length < 2 || data[0] != (byte) 0xFF || data[1] != (byte) 0xD8)
		{
			engine.jpegsRejected++;
			return false;
		}
		
		engine.jpeg = data.clone();
		engine.jpegDisplayRotation = displayRotation;
		engine.jpegCaptureRotation = captureRotation;
		engine.jpegFlags = flags;
		engine.jpegsAccepted++;
		
		if ((flags & Constants.IMAGE_FLAG_IMPORTED) != 0)
		{
			engine.cameraMode = false;
		}
		
		return true;
	}
	
	/**
	 * The timestamp is in microseconds, -1 for camera frames.
	 */
	@Implementation
	protected static void setYuv420Image(int instance, byte[] data, int width, int height, int displayRotation, int captureRotation, int cropFactor, long timestamp, int flags)
	{
		Engine engine = state(instance);
		
		engine.previewData = (data != null) ? data.clone() : null;
		engine.previewWidth = width;
		engine.previewHeight = height;
		engine.previewDisplayRotation = displayRotation;
		engine.previewCaptureRotation = captureRotation;
		engine.previewCropFactor = cropFactor;
		engine.previewTimestampUs = timestamp;
		engine.previewFlags = flags;
		engine.previewFrames++;
		
		if (engine.recording && engine.recordingWithHardwareEncoder && data != null)
		{
			encodeVideoFrame(engine, data, width, height, timestamp, flags);
		}
	}
	
	@Implementation
	protected static void initViewport(int instance, int width, int height, int orientation)
	{
		Engine engine = state(instance);
		
		engine.viewportWidth = width;
		engine.viewportHeight = height;
		engine.viewportOrientation = orientation;
	}
	
	@Implementation
	protected static void render(int instance)
	{
		state(instance).framesRendered++;
	}
	
	@Implementation
	protected static void update(int instance, float delta)
	{
		Engine engine = state(instance);
		
		engine.updates++;
		engine.updateTime += delta;
	}
	
	@Implementation
	protected static void onTouchDown(int instance, double time, float x, float y, int taps)
	{
		state(instance).touches.add(new Touch(TOUCH_DOWN, time, new float[] { x }, new float[] { y }, taps));
	}
	
	@Implementation
	protected static void onTouchMove(int instance, double time, float x, float y)
	{
		state(instance).touches.add(new Touch(TOUCH_MOVE, time, new float[] { x }, new float[] { y }, 0));
	}
	
	@Implementation
	protected static void onTouchMoveM(int instance, double time, float[] x, float[] y)
	{
		state(instance).touches.add(new Touch(TOUCH_MOVE, time, x.clone(), y.clone(), 0));
	}
	
	@Implementation
	protected static void onTouchUp(int instance, double time, float x, float y)
	{
		state(instance).touches.add(new Touch(TOUCH_UP, time, new float[] { x }, new float[] { y }, 0));
	}
	
	@Implementation
	protected static void onDoubleTap(int instance, float x, float y)
	{
		state(instance).touches.add(new Touch(DOUBLE_TAP, 0, new float[] { x }, new float[] { y }, 0));
	}
	
	@Implementation
	protected static void onVideoLoaded(int instance, long usecs)
	{
		Engine engine = state(instance);
		
		engine.videoDurationUs = usecs;
		engine.endOfVideo = false;
		engine.cameraMode = false;
	}
	
	@Implementation
	protected static void onEndOfVideoFile(int instance)
	{
		state(instance).endOfVideo = true;
	}
	
	@Implementation
	protected static void onKeyDown(int instance, int keycode)
	{
		state(instance).keys.add(keycode);
	}
	
	@Implementation
	protected static void onAudioRecorderInitialized(int instance)
	{
		state(instance).audioRecorderInitialized = true;
	}
	
	@Implementation
	protected static void onImportError(int instance, String message)
	{
		state(instance).importErrors.add(message);
	}
	
	@Implementation
	protected static void showToast(int instance, String message)
	{
		state(instance).toasts.add(message);
	}
	
	@Implementation
	protected static void addAppFlags(int instance, int flags)
	{
		state(instance).appFlags |= flags;
	}
	
	@Implementation
	protected static void setCacheData(int instance, String key, String data)
	{
		state(instance).cacheData.put(key, data);
	}
	
	@Implementation
	protected static void setFlashModes(int instance, int[] values)
	{
		state(instance).flashModes = (values != null) ? values.clone() : null;
	}
	
	@Implementation
	protected static void setWhiteBalanceModes(int instance, int[] values)
	{
		state(instance).whiteBalanceModes = (values != null) ? values.clone() : null;
	}
	
	@Implementation
	protected static void setIsoValues(int instance, int[] values)
	{
		state(instance).isoValues = (values != null) ? values.clone() : null;
	}
	
	@Implementation
	protected static void setAutofocusAnimation(int instance, float x, float y, int status)
	{
		Engine engine = state(instance);
		
		engine.autofocusX = x;
		engine.autofocusY = y;
		engine.autofocusStatus = status;
	}
	
	@Implementation
	protected static boolean isCameraMode(int instance)
	{
		return state(instance).cameraMode;
	}
	
	@Implementation
	protected static void setRenderUi(int instance, boolean renderUi)
	{
		state(instance).renderUi = renderUi;
	}
	
	@Implementation
	protected static void setFocusAvailable(int instance, boolean value)
	{
		state(instance).focusAvailable = value;
	}
	
	@Implementation
	protected static void setZoomAvailable(int instance, boolean value)
	{
		state(instance).zoomAvailable = value;
	}
	
	@Implementation
	protected static void setExposureCompensation(int instance, boolean available, int percentage)
	{
		Engine engine = state(instance);
		
		engine.exposureCompensationAvailable = available;
		engine.exposureCompensation = percentage;
	}
	
	@Implementation
	protected static void setAspectToggleAvailable(int instance, boolean value)
	{
		state(instance).aspectToggleAvailable = value;
	}
	
	@Implementation
	protected static void openGallery(int instance)
	{
		state(instance).galleryOpen = true;
	}
	
	@Implementation
	protected static void clearGalleryFiles(int instance)
	{
		state(instance).galleryFiles.clear();
	}
	
	@Implementation
	protected static void addGalleryFile(int instance, String path)
	{
		state(instance).galleryFiles.add(path);
	}
	
	/**
	 * The originals path is "" for none. The JPEG held is written as it is to both.
	 */
	@Implementation
	protected static void capture(int instance, String filename, String originalsPath, int quality)
	{
		Engine engine = state(instance);
		
		boolean ok = (engine.jpeg != null) && (filename != null) && writeFile(filename, engine.jpeg);
		
		if (ok && originalsPath != null && !originalsPath.isEmpty())
		{
			ok = writeFile(originalsPath, engine.jpeg);
		}
		
		engine.captures++;
		engine.capturePath = filename;
		engine.captureOriginalsPath = originalsPath;
		engine.captureQuality = quality;
		engine.captureSaved = ok;
		
		NativeLib.messageOnPictureSaved(filename, ok);
	}
	
	@Implementation
	protected static void setSettingString(int instance, String key, String stValue)
	{
		state(instance).stringSettings.put(key, stValue);
	}
	
	@Implementation
	protected static void setSetting(int instance, String key, int value)
	{
		state(instance).settings.put(key, value);
	}
	
	@Implementation
	protected static void showSonyMenu(int instance)
	{
		state(instance).sonyMenuShown++;
	}
	
	/**
	 * The encoder itself begins at the first frame, whose size it needs.
	 */
	@Implementation
	protected static void beginRecording(int instance, String path, int videoBitrate, int sampleRate, int audioBitrate, int audioChannels, int rotation)
	{
		Engine engine = state(instance);
		
		if (engine.recording)
		{
			endRecording(instance);
		}
		
		engine.recording = true;
		engine.recordings++;
		engine.recordingPath = path;
		engine.recordingVideoBitrate = videoBitrate;
		engine.recordingSamplerate = (sampleRate > 0) ? sampleRate : 44100;
		engine.recordingAudioBitrate = audioBitrate;
		engine.recordingAudioChannels = (audioChannels > 0) ? audioChannels : 1;
		engine.recordingRotation = rotation;
		engine.recordingWithHardwareEncoder = path != null && path.endsWith("mp4") && NativeLib.hardwareEncoderIsAvailable();
		engine.audioRecorderInitialized = false;
		engine.encoderStarted = false;
		engine.encoderWidth = 0;
		engine.encoderHeight = 0;
		engine.encodedVideoFrames = 0;
		engine.skippedVideoFrames = 0;
		engine.encodedAudioBytes = 0;
		engine.lastVideoPtsMs = -1;
		engine.lastAudioPtsMs = -1;
		engine.audioSamplesReceived = 0;
		engine.mRecordingStartMs = SystemClock.elapsedRealtime();
		engine.mFirstTimestampUs = -1;
		engine.mAudioFramesEncoded = 0;
		engine.mPendingAudio.clear();
	}
	
	@Implementation
	protected static void endRecording(int instance)
	{
		Engine engine = state(instance);
		
		if (!engine.recording)
		{
			return;
		}
		
		engine.recording = false;
		engine.mPendingAudio.clear();
		
		if (engine.encoderStarted)
		{
			NativeLib.hardwareEncoderEnd();
		}
	}
	
	@Implementation
	protected static synchronized boolean currentEffectNeedsProcessing(int instance)
	{
		checkTest();
		return sCurrentEffectNeedsProcessing;
	}
	
	@Implementation
	protected static void onOrientationChanged(int instance, int orientation)
	{
		state(instance).orientation = orientation;
	}
	
	/**
	 * length is the number of samples read; the samples are 16-bit PCM.
	 */
	@Implementation
	protected static void addAudioSamples(int instance, short[] data, int length, int sampleRate)
	{
		Engine engine = state(instance);
		int count = Math.min(length, (data != null) ? data.length : 0);
		
		if (count <= 0)
		{
			return;
		}
		
		engine.audioSamplesReceived += count;
		
		if (engine.recording && engine.recordingWithHardwareEncoder)
		{
			byte[] bytes = new byte[count * 2];
			
			for (int i = 0; i < count; i++)
			{
				bytes[i * 2] = (byte) data[i];
				bytes[i * 2 + 1] = (byte) (data[i] >> 8);
			}
			
			encodeAudio(engine, bytes);
		}
	}
	
	/**
	 * The data is the decoded 16-bit PCM bytes.
	 */
	@Implementation
	protected static void addAudioData(int instance, byte[] data, int sampleRate)
	{
		Engine engine = state(instance);
		
		if (data == null || data.length == 0)
		{
			return;
		}
		
		engine.audioSamplesReceived += data.length / 2;
		
		if (engine.recording && engine.recordingWithHardwareEncoder)
		{
			encodeAudio(engine, data.clone());
		}
	}
	
	@Implementation
	protected static void onPlainVideoRecorded(int instance, int[] data, int w, int h)
	{
		Engine engine = state(instance);
		
		engine.plainVideoFrame = (data != null) ? data.clone() : null;
		engine.plainVideoWidth = w;
		engine.plainVideoHeight = h;
	}
	
	@Implementation
	protected static int getArchitecture()
	{
		String arch = System.getProperty("os.arch", "").toLowerCase();
		
		if (arch.contains("86") || arch.contains("amd64"))
		{
			return Constants.ARCHITECTURE_X86;
		}
		else if (arch.startsWith("aarch64") || arch.startsWith("arm64"))
		{
			return Constants.ARCHITECTURE_ARM_NEON;
		}
		
		return Constants.ARCHITECTURE_UNKNOWN;
	}
	
	@Implementation
	protected static void addTexture(int instance, String name, int[] pixels, int pixels_w, int pixels_h, int format, int internalFormat, int wrapMode, int filter)
	{
		TextureData texture = new TextureData();
		
		texture.name = name;
		texture.pixels = (pixels != null) ? pixels.clone() : null;
		texture.width = pixels_w;
		texture.height = pixels_h;
		texture.format = format;
		texture.internalFormat = internalFormat;
		texture.wrapMode = wrapMode;
		texture.filter = filter;
		
		state(instance).textures.put(name, texture);
	}
	
	@Implementation
	protected static void addPngTexture(int instance, String name, byte[] pixels, int size, int format, int wrapMode, int filter)
	{
		TextureData texture = new TextureData();
		
		texture.name = name;
		texture.png = (pixels != null) ? Arrays.copyOf(pixels, Math.min(size, pixels.length)) : null;
		texture.format = format;
		texture.wrapMode = wrapMode;
		texture.filter = filter;
		
		state(instance).textures.put(name, texture);
	}
	
	@Implementation
	protected static void addShader(int instance, String name, byte[] data, int type)
	{
		ShaderData shader = new ShaderData();
		
		shader.name = name;
		shader.source = (data != null) ? data.clone() : null;
		shader.type = type;
		
		state(instance).shaders.put(name, shader);
	}
	
	@Implementation
	protected static synchronized void updateShader(String name, byte[] data, int type)
	{
		checkTest();
		
		ShaderData shader = new ShaderData();
		
		shader.name = name;
		shader.source = (data != null) ? data.clone() : null;
		shader.type = type;
		
		sUpdatedShaders.add(shader);
	}
	
	@Implementation
	protected static synchronized void updateTexture(String name, int[] color, int size_x, int size_y, int offset_x, int offset_y)
	{
		checkTest();
		
		TextureData texture = new TextureData();
		
		texture.name = name;
		texture.pixels = (color != null) ? color.clone() : null;
		texture.width = size_x;
		texture.height = size_y;
		texture.offsetX = offset_x;
		texture.offsetY = offset_y;
		
		sUpdatedTextures.add(texture);
	}
	
	/**
	 * The limit is the same for any instance.
	 */
	@Implementation
	protected static int getMaxImageSize(int instance)
	{
		return MAX_IMAGE_SIZE;
	}
	
	@Implementation
	protected static void addVideoThumbnail(int instance, String video_path, String thumbnail_path)
	{
		state(instance).videoThumbnails.put(video_path, thumbnail_path);
	}
	
	private static boolean writeFile(String path, byte[] data)
	{
		File file = new File(path);
		File parent = file.getParentFile();
		
		if (parent != null && !parent.isDirectory() && !parent.mkdirs())
		{
			return false;
		}
		
		try (FileOutputStream out = new FileOutputStream(file))
		{
			out.write(data);
			return true;
		}
		catch (IOException e)
		{
			return false;
		}
	}
	
	/**
	 * Hands one frame to HardwareEncoder in the layout it asks for, cropped to the multiples of
	 * 16 and 8 it takes. Frames without a timestamp come from the camera (NV21, with the chroma
	 * order V, U) and are timed by the clock since beginRecording; frames with one come from the
	 * decoder (NV12 or I420 as the flags say) and are timed from the first one. Qualcomm's own
	 * layouts are not converted.
	 */
	private static void encodeVideoFrame(Engine engine, byte[] data, int width, int height, long timestampUs, int flags)
	{
		boolean fromCamera = timestampUs < 0;
		boolean planar = (flags & Constants.IMAGE_FLAG_PLANAR) != 0;
		
		if ((flags & (Constants.IMAGE_FLAG_QUALCOMM_TILED | Constants.IMAGE_FLAG_QUALCOMM_SEMIPLANAR)) != 0 ||
			data.length < width * height * 3 / 2)
		{
			engine.skippedVideoFrames++;
			return;
		}
		
		if (!engine.encoderStarted)
		{
			int encoderWidth = width - (width % 16);
			int encoderHeight = height - (height % 8);
			
			if (encoderWidth == 0 || encoderHeight == 0)
			{
				engine.skippedVideoFrames++;
				return;
			}
			
			NativeLib.hardwareEncoderBegin(engine.recordingPath, encoderWidth, encoderHeight,
					engine.recordingVideoBitrate, engine.recordingSamplerate, engine.recordingAudioBitrate, engine.recordingAudioChannels);
			
			engine.encoderStarted = true;
			engine.encoderWidth = encoderWidth;
			engine.encoderHeight = encoderHeight;
			
			for (byte[] pending : engine.mPendingAudio)
			{
				encodeAudio(engine, pending);
			}
			
			engine.mPendingAudio.clear();
		}
		
		if (width < engine.encoderWidth || height < engine.encoderHeight)
		{
			engine.skippedVideoFrames++;
			return;
		}
		
		long ptsMs;
		
		if (fromCamera)
		{
			ptsMs = SystemClock.elapsedRealtime() - engine.mRecordingStartMs;
		}
		else
		{
			if (engine.mFirstTimestampUs < 0)
			{
				engine.mFirstTimestampUs = timestampUs;
			}
			
			ptsMs = (timestampUs - engine.mFirstTimestampUs) / 1000;
		}
		
		// The muxer takes only increasing times.
		if (ptsMs <= engine.lastVideoPtsMs)
		{
			ptsMs = engine.lastVideoPtsMs + 1;
		}
		
		byte[] frame = toEncoderFrame(data, width, height, planar, fromCamera,
				engine.encoderWidth, engine.encoderHeight, NativeLib.hardwareEncoderIsSemiPlanarColorFormat());
		
		NativeLib.hardwareEncoderAddVideoFrame(frame, ptsMs);
		
		engine.lastVideoPtsMs = ptsMs;
		engine.encodedVideoFrames++;
	}
	
	/**
	 * YUV 4:2:0 of width x height (semi-planar, or planar) to encoderWidth x encoderHeight (its
	 * top left part) as NV12 (semi-planar, U first) or I420 (planar).
	 */
	private static byte[] toEncoderFrame(byte[] src, int width, int height, boolean planar, boolean vFirst,
			int encoderWidth, int encoderHeight, boolean semiPlanar)
	{
		byte[] dst = new byte[encoderWidth * encoderHeight * 3 / 2];
		
		for (int y = 0; y < encoderHeight; y++)
		{
			System.arraycopy(src, y * width, dst, y * encoderWidth, encoderWidth);
		}
		
		int srcChroma = width * height;
		int srcChromaWidth = width / 2;
		int srcPlaneSize = srcChromaWidth * (height / 2);
		int dstChroma = encoderWidth * encoderHeight;
		int dstChromaWidth = encoderWidth / 2;
		int dstPlaneSize = dstChromaWidth * (encoderHeight / 2);
		
		for (int y = 0; y < encoderHeight / 2; y++)
		{
			for (int x = 0; x < dstChromaWidth; x++)
			{
				byte u;
				byte v;
				
				if (planar)
				{
					u = src[srcChroma + y * srcChromaWidth + x];
					v = src[srcChroma + srcPlaneSize + y * srcChromaWidth + x];
				}
				else
				{
					int i = srcChroma + y * width + x * 2;
					u = src[vFirst ? i + 1 : i];
					v = src[vFirst ? i : i + 1];
				}
				
				if (semiPlanar)
				{
					int i = dstChroma + y * encoderWidth + x * 2;
					dst[i] = u;
					dst[i + 1] = v;
				}
				else
				{
					dst[dstChroma + y * dstChromaWidth + x] = u;
					dst[dstChroma + dstPlaneSize + y * dstChromaWidth + x] = v;
				}
			}
		}
		
		return dst;
	}
	
	/**
	 * 16-bit PCM to HardwareEncoder, timed in milliseconds by the samples already given at the
	 * recording's sample rate and channels. Audio that comes before the first frame (the encoder
	 * begins there) waits for it.
	 */
	private static void encodeAudio(Engine engine, byte[] pcm)
	{
		if (!engine.encoderStarted)
		{
			engine.mPendingAudio.add(pcm);
			return;
		}
		
		long ptsMs = engine.mAudioFramesEncoded * 1000 / engine.recordingSamplerate;
		
		NativeLib.hardwareEncoderAddAudioFrame(pcm, ptsMs);
		
		engine.mAudioFramesEncoded += pcm.length / (2 * engine.recordingAudioChannels);
		engine.encodedAudioBytes += pcm.length;
		engine.lastAudioPtsMs = ptsMs;
	}
}
