/*
 * Connects touches, keys and activity results to a native engine instance, and implements the
 * callbacks the engine makes for camera control, sounds, recording, gallery, import and sharing.
 * Input is turned into Message objects in mMessages; processMessages drains them against
 * mAppInstanceId, and onPause runs one last drain on the GL thread. A recording runs either
 * through the engine's begin and end messages or, in plain video mode, through Android's
 * MediaRecorder; mRecordingPath is set when either starts and cleared in endRecording. An import
 * goes from onActivityResult to a MediaDecodeThread, then to onMediaLoaded, which treats it as an
 * image or as a HardwareDecoder video that sendNextFrame and onActionSave then drive.
 */
package com.gallalia.camera2;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.media.SoundPool;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.gallalia.camera2.camera.CameraManager;
import com.gallalia.camera2.camera.ImageData;
import com.gallalia.camera2.image.ImageInfo;
import com.gallalia.camera2.media.MediaDecodeThread;
import com.gallalia.camera2.message.Message;
import com.gallalia.camera2.message.MessageAddAudioSamples;
import com.gallalia.camera2.message.MessageAddVideoThumbnail;
import com.gallalia.camera2.message.MessageOnBeginRecording;
import com.gallalia.camera2.message.MessageOnDoubleTap;
import com.gallalia.camera2.message.MessageOnEndOfVideoFile;
import com.gallalia.camera2.message.MessageOnEndRecording;
import com.gallalia.camera2.message.MessageOnImportError;
import com.gallalia.camera2.message.MessageOnKeyDown;
import com.gallalia.camera2.message.MessageOnOrientationChanged;
import com.gallalia.camera2.message.MessageOnPlainVideoRecorded;
import com.gallalia.camera2.message.MessageOnTouchDown;
import com.gallalia.camera2.message.MessageOnTouchMove;
import com.gallalia.camera2.message.MessageOnTouchUp;
import com.gallalia.camera2.message.MessageOnVideoLoaded;
import com.gallalia.camera2.message.MessageOpenGallery;
import com.gallalia.camera2.message.MessageQueue;
import com.gallalia.camera2.message.MessageSetSetting;
import com.gallalia.camera2.message.MessageShowToast;
import com.gallalia.camera2.resources.ShaderList;
import com.gallalia.camera2.resources.TextureList;
import com.torsato.shared.codec.DecoderFrame;
import com.torsato.shared.codec.HardwareDecoder;
import com.torsato.shared.sharing.FacebookSharer;
import com.torsato.shared.sharing.Location;
import com.torsato.shared.sharing.ShareConfig;
import com.torsato.shared.sharing.ShareItem;
import com.torsato.shared.sharing.SharingManager;
import com.torsato.shared.sharing.TwitterSharer;
import com.torsato.shared.sharing.YouTubeSharer;
import com.torsato.shared.util.FolderSelectorActivity;
import com.torsato.shared.util.Log;
import com.torsato.shared.util.Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera screen. The native engine draws everything on the GL surface; this activity owns the
 * camera, sensors, settings and files, and hands every engine call to the GL thread as a Message.
 */
public class MainActivity extends Activity {
	/**
	 * Request codes given to startActivityForResult and matched in onActivityResult.
	 */
	private static final int REQUEST_IMPORT = 1;
	private static final int REQUEST_PICTURE_FOLDER = 2;
	private static final int REQUEST_VIDEO_FOLDER = 3;
	// Long enough for the record beep to end before the microphone starts.
	private static final int RECORD_BIP_DELAY = 500;

	// Setting keys the engine sends besides SettingsManager's own.
	public static final String WHITE_BALANCE_KEY = "WhiteBalance";
	public static final String ISO_KEY = "Iso";
	public static final String PICTURE_ASPECT_KEY = "PictureAspect";
	public static final String SAVE_ORIGINALS_KEY = "SaveOriginals";

	static {
		// Loads the camera2 native library when the class is initialised, before the NativeLib
		// calls in onCreate.
		System.loadLibrary("camera2");
	}

	/**
	 * Id of the native engine instance; every queued Message is processed with it and onDestroy
	 * frees it.
	 */
	private int mAppInstanceId = 0;
	/**
	 * Pending engine calls, filled by addMessage and emptied by processMessages.
	 */
	private MessageQueue mMessages = new MessageQueue();
	/**
	 * Brings work to the main thread: capture done, unsupported image, the delayed start of a
	 * recording and decode results.
	 */
	private MainThreadHandler mHandler;
	private SettingsManager mSettings;
	private GLSurfaceView mGLView;
	private GL2Renderer mRenderer;
	private SurfaceView mPreview;
	private CameraManager mCameraManager;
	private OrientationManager mOrientationManager;
	private GPSManager mGPSManager;
	private SharingManager mSharingManager;
	private GestureDetector mGestureDetector;
	private SoundPool mSoundPool;
	private int mShutterSound;
	private int mTimerSound;
	private int mRecordSound;

	/**
	 * File being recorded or exported; set in beginDelayedRecording or onActionSave, cleared by
	 * endRecording, and checked by onPause to end a recording still running.
	 */
	private String mRecordingPath = null;
	/**
	 * Set by onPlainVideoMode and cleared in endPlainRecording; makes the next recording use
	 * MediaRecorder and an mp4 path.
	 */
	private boolean mPlainVideoMode = false;
	/**
	 * Non-null only during a plain recording; endRecording uses it to choose how to stop.
	 */
	private MediaRecorder mMediaRecorder = null;
	/**
	 * Content URI of the last import, read again by onMediaLoaded after decoding.
	 */
	private Uri mImportUri = null;
	/**
	 * MEDIA_TYPE_IMAGE or MEDIA_TYPE_VIDEO for a loaded import, else -1; onActionSave acts only on
	 * the first two.
	 */
	private int mImportedMediaType = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features have to be requested before setContentView, which comes further down.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		Log.logi("Architecture: " + Constants.architectureToString(NativeLib.getArchitecture()));

		mSettings = new SettingsManager();
		mHandler = new MainThreadHandler(this);
		NativeLib.setMainThreadHandler(mHandler);
		// The instance is created with the current screen orientation from the configuration.
		mAppInstanceId = NativeLib.getOrCreateInstance(0, true, getResources().getConfiguration().orientation);

		mGLView = new GLSurfaceView(this);
		// The GLES 2 context version must be set before setRenderer.
		mGLView.setEGLContextClientVersion(2);
		mRenderer = new GL2Renderer(mGLView, getResources());
		mRenderer.setTextures(TextureList.buildTextureList(), TextureList.buildStringTextureList(this));
		mRenderer.setShaders(ShaderList.buildShaderList());
		mGLView.setRenderer(mRenderer);
		// Redraws only when requested, not continuously; setRenderMode is allowed only after
		// setRenderer.
		mGLView.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);

		// The camera needs a surface to preview into; the engine shows the frames on the GL view.
		mPreview = new SurfaceView(this);
		FrameLayout layout = new FrameLayout(this);
		// The preview surface is 1 by 1 pixel and added first, so it lies under the full-size GL
		// view.
		layout.addView(mPreview, new FrameLayout.LayoutParams(1, 1));
		layout.addView(mGLView);
		setContentView(layout);

		mCameraManager = new CameraManager(this);
		mOrientationManager = new OrientationManager(this);
		mGPSManager = new GPSManager(this, mSettings.isGeotaggingEnabled(this));

		mSettings.loadSettings(this);
		SharedPreferences prefs = getPreferences(MODE_PRIVATE);
		// Read from this activity's private preferences under SettingsManager's keys; missing keys
		// give flash off, auto focus and the device's force-zoom default, where any nonzero value
		// means on.
		mCameraManager.setFlashMode(prefs.getInt(SettingsManager.FLASH_MODE_KEY, Constants.FLASH_MODE_OFF));
		mCameraManager.setFocusMode(prefs.getInt(SettingsManager.FOCUS_MODE_KEY, Constants.FOCUS_MODE_AUTO));
		mCameraManager.setForceZoom(prefs.getInt(SettingsManager.FORCE_ZOOM_KEY, mSettings.getDefaultForceZoom()) != 0);

		// onTouchScreen feeds every event to this detector first, so a double tap arrives in
		// addition to the raw touch messages.
		mGestureDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDoubleTap(MotionEvent e) {
				addMessage(new MessageOnDoubleTap(e.getX(), e.getY()));
				return true;
			}
		});
		mGLView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return onTouchScreen(event);
			}
		});

		// At most two streams play at once on the system stream; load returns the ids that play
		// takes later.
		mSoundPool = new SoundPool(2, AudioManager.STREAM_SYSTEM, 0);
		mShutterSound = mSoundPool.load(this, R.raw.fastcameraclick, 1);
		mTimerSound = mSoundPool.load(this, R.raw.timerbip, 1);
		mRecordSound = mSoundPool.load(this, R.raw.recordbip, 1);

		initShareConfig();
		mSharingManager = new SharingManager();
		AppUpdateNotificationReceiver.deleteUpdateNotification(this);
	}

	/**
	 * The app's links, and its registration with the providers. The real provider ids can't be
	 * had here: placeholders stand in, taking a share as far as the sign-in stand-ins.
	 */
	private static void initShareConfig() {
		ShareConfig.setValue(ShareConfig.APP_URL_KEY, Definitions.APP_URL);
		ShareConfig.setValue(ShareConfig.APP_URL_INDIRECT_KEY, Definitions.APP_URL);
		ShareConfig.setValue(ShareConfig.APP_URL_SHORT_KEY, Definitions.APP_URL_SHORT);
		// Tweet tag: the file name constant with a leading hash.
		ShareConfig.setValue(TwitterSharer.TAG_KEY, "#" + Definitions.CAMERA2_FILENAME);
		// No Open Graph action is posted after a Facebook photo.
		ShareConfig.setValue(FacebookSharer.POST_ACTION_KEY, "false");
		ShareConfig.setValue(FacebookSharer.APP_ID_KEY, "placeholder-facebook-app-id");
		ShareConfig.setValue(TwitterSharer.CONSUMER_KEY_KEY, "placeholder-twitter-consumer-key");
		ShareConfig.setValue(TwitterSharer.CONSUMER_SECRET_KEY, "placeholder-twitter-consumer-secret");
		ShareConfig.setValue(YouTubeSharer.APP_ID_KEY, "placeholder-youtube-app-id");
	}

	@Override
	protected void onResume() {
		super.onResume();
		mGLView.onResume();
		// Reopens the camera that onPause released; if it cannot be opened, a fatal error dialog
		// is shown.
		startPreview();
		mOrientationManager.onResume();
		// Geotagging is read again on each resume, so a change made while paused takes effect.
		mGPSManager.onResume(mSettings.isGeotaggingEnabled(this));
	}

	@Override
	protected void onPause() {
		if (mRecordingPath != null) {
			// Ends the recording while the camera and any MediaRecorder are still open; for an
			// engine recording this only queues the end message that the drain below runs.
			endRecording();
		}
		mCameraManager.releaseCamera();
		mOrientationManager.onPause();
		mGPSManager.onPause();
		// The GL thread runs what is left (such as a recording's end) before it pauses.
		mGLView.queueEvent(new Runnable() {
			@Override
			public void run() {
				processMessages();
			}
		});
		mGLView.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// Frees the native instance created in onCreate, then the SoundPool and its loaded sounds.
		NativeLib.destroyInstance(mAppInstanceId);
		mSoundPool.release();
		super.onDestroy();
	}

	/**
	 * Sends one engine message per down, move or up event. Returns true for every action so the
	 * view keeps getting the gesture; other actions, such as pointer down or cancel, send nothing.
	 */
	private boolean onTouchScreen(MotionEvent event) {
		mGestureDetector.onTouchEvent(event);
		// Event time in the uptime clock, shared by every message of one gesture.
		long time = event.getEventTime();

		switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				addMessage(new MessageOnTouchDown(time, event.getX(), event.getY(), 1));
				break;
			case MotionEvent.ACTION_MOVE:
				// With two or more fingers every pointer position goes in index order, e.g. a
				// pinch sends xs and ys of length 2; one finger uses the single-point form.
				if (event.getPointerCount() > 1) {
					float[] xs = new float[event.getPointerCount()];
					float[] ys = new float[event.getPointerCount()];
					for (int i = 0; i < xs.length; i++) {
						xs[i] = event.getX(i);
						ys[i] = event.getY(i);
					}
					addMessage(new MessageOnTouchMove(time, xs, ys));
				} else {
					addMessage(new MessageOnTouchMove(time, event.getX(), event.getY()));
				}
				break;
			case MotionEvent.ACTION_UP:
				addMessage(new MessageOnTouchUp(time, event.getX(), event.getY()));
				break;
		}
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only these five keys are mapped; the mapped ones are consumed, so the volume keys zoom
		// instead of changing volume, and all others get the default handling.
		int nativeKey;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
			nativeKey = MessageOnKeyDown.KEY_CODE_ZOOM_IN;
		} else if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
			nativeKey = MessageOnKeyDown.KEY_CODE_ZOOM_OUT;
		} else if (keyCode == KeyEvent.KEYCODE_CAMERA) {
			nativeKey = MessageOnKeyDown.KEY_CODE_SHUTTER;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			nativeKey = MessageOnKeyDown.KEY_CODE_BACK;
		} else if (keyCode == KeyEvent.KEYCODE_MENU) {
			nativeKey = MessageOnKeyDown.KEY_CODE_MENU;
		} else {
			return super.onKeyDown(keyCode, event);
		}
		// The engine decides what each key does, back included (it sends ACTION_QUIT to leave).
		addMessage(new MessageOnKeyDown(nativeKey));
		return true;
	}

	// GL thread

	public int getAppInstanceId() {
		return mAppInstanceId;
	}

	public int getOrientation() {
		return mOrientationManager.getOrientation();
	}

	/**
	 * Only queues; the engine sees the message the next time processMessages runs.
	 */
	public void addMessage(Message message) {
		mMessages.add(message);
	}

	/**
	 * Polls until the queue is empty, so a message added during the drain is processed in the same
	 * call.
	 */
	public void processMessages() {
		Message message;
		while ((message = mMessages.poll()) != null) {
			message.process(mAppInstanceId);
		}
	}

	public void onRenderFrame() {
		// Nothing on the host side follows the frame rate; the engine keeps its own timers.
	}

	/**
	 * Returns a preview buffer to the camera manager for reuse.
	 */
	public void recyclePreviewBuffer(byte[] buffer) {
		mCameraManager.recycleBuffer(buffer);
	}

	/**
	 * Configured picture folder followed by a file name from MediaUtil.
	 */
	public String getPicturePath() {
		return mSettings.getPictureFolder(this) + MediaUtil.getPictureName(this);
	}

	public String getOriginalPictureFolder() {
		return MediaUtil.getOriginalPictureFolder(mSettings.getPictureFolder(this));
	}

	/**
	 * Lets code on the GL thread reach the main thread through the handler.
	 */
	public void sendCaptureDoneMessage() {
		mHandler.sendEmptyMessage(MainThreadHandler.CAPTURE_DONE);
	}

	public void sendUnsupportedImageMessage() {
		mHandler.sendEmptyMessage(MainThreadHandler.UNSUPPORTED_IMAGE);
	}

	// Camera and pictures

	public void onPreviewFrame(ImageData data) {
		// Camera frames skip the message queue and go straight to the renderer.
		mRenderer.setPreviewData(data);
	}

	public void takePicture() {
		mCameraManager.takePicture();
	}

	/**
	 * The JPEG is handed to the renderer, which then runs its capture path on it.
	 */
	public void onPictureTaken(ImageData data) {
		mRenderer.setJpegImageData(data);
		mRenderer.takePicture();
	}

	public void playShutterSound() {
		mSoundPool.play(mShutterSound, 1f, 1f, 0, 0, 1f);
	}

	public void onPhotoTimerExpiring() {
		mSoundPool.play(mTimerSound, 1f, 1f, 0, 0, 1f);
	}

	public void onCaptureDone() {
		startPreview();
	}

	/**
	 * Null whenever geotagging is off.
	 */
	private android.location.Location getGeotag() {
		return mSettings.isGeotaggingEnabled(this) ? mGPSManager.getLocation() : null;
	}

	public void onPictureSaved(String path) {
		// The EXIF is written into the file first, then the file is added to the media store under
		// the app name with the same location.
		android.location.Location location = getGeotag();
		MediaUtil.saveExifData(path, location);
		MediaUtil.insertPicture(path, this, getString(R.string.app_name), location);
	}

	public void onPictureSavedFailed() {
		// The toast carries the string's resource entry name, not its text.
		addMessage(new MessageShowToast(getResources().getResourceEntryName(R.string.text_could_not_save_file)));
	}

	public void onUnsupportedImage() {
		addMessage(new MessageShowToast(getResources().getResourceEntryName(R.string.text_unsupported_format)));
	}

	public void cycleCamera() {
		mCameraManager.cycleCamera();
	}

	public void startPreview() {
		// A failed start is fatal: the error dialog is shown and there is no retry.
		if (!mCameraManager.startPreview(mPreview)) {
			Util.showFatalErrorDialog(this, getString(R.string.camera_error_title), getString(R.string.camera_error_details));
		}
	}

	public void stopPreview() {
		// Stopping the preview releases the camera completely.
		mCameraManager.releaseCamera();
	}

	public void onEffectChanged() {
		mCameraManager.onEffectChanged();
	}

	public void onZoomChanged(float zoom) {
		mCameraManager.onZoomChanged(zoom);
	}

	public void onExposureCompensationChanged(float exposure) {
		mCameraManager.onExposureCompensationChanged(exposure);
	}

	public void onTapToFocus(float x, float y, float sensorX, float sensorY) {
		mCameraManager.onTapToFocus(x, y, sensorX, sensorY);
	}

	public void onOrientationChanged(int orientation) {
		addMessage(new MessageOnOrientationChanged(orientation));
	}

	public void onSettingChanged(String key, String value) {
		// Each value arrives as a decimal string and is saved as an int before it is applied; a
		// non-numeric value throws NumberFormatException before anything is saved. Keys not
		// matched below are only saved.
		int intValue = Integer.parseInt(value);
		mSettings.saveSetting(this, key, intValue);

		if (key.equals(SettingsManager.FLASH_MODE_KEY)) {
			mCameraManager.setFlashMode(intValue);
		} else if (key.equals(SettingsManager.FOCUS_MODE_KEY)) {
			mCameraManager.setFocusMode(intValue);
		} else if (key.equals(SettingsManager.FORCE_ZOOM_KEY)) {
			// Any nonzero value turns force zoom on; the same holds for geotagging and saving
			// originals below.
			mCameraManager.setForceZoom(intValue != 0);
		} else if (key.equals(SettingsManager.GEOTAGGING_KEY)) {
			if (intValue != 0) {
				mGPSManager.enable();
			} else {
				mGPSManager.disable();
			}
		} else if (key.equals(WHITE_BALANCE_KEY)) {
			mCameraManager.setWhiteBalanceMode(intValue);
		} else if (key.equals(ISO_KEY)) {
			mCameraManager.setIsoValue(intValue);
		} else if (key.equals(PICTURE_ASPECT_KEY)) {
			mCameraManager.setPictureAspect(intValue);
		} else if (key.equals(SAVE_ORIGINALS_KEY)) {
			mCameraManager.setSaveOriginals(intValue != 0);
		}
	}

	// Recording

	public void beginRecording() {
		// Plays the beep and delays the real start by RECORD_BIP_DELAY ms through the handler;
		// endRecording removes that pending message if it runs first.
		mSoundPool.play(mRecordSound, 1f, 1f, 0, 0, 1f);
		mHandler.sendEmptyMessageDelayed(MainThreadHandler.BEGIN_DELAYED_RECORDING, RECORD_BIP_DELAY);
	}

	public void beginDelayedRecording() {
		// Gives an mp4 path when MediaRecorder will record or a hardware encoder exists; e.g.
		// plain mode off with no encoder gives a webm path.
		mRecordingPath = newVideoPath(mPlainVideoMode || NativeLib.hardwareEncoderIsAvailable());
		// Focus switches to its recording variant (true) here and back (false) in endRecording.
		mCameraManager.updateFocusMode(true);

		if (mPlainVideoMode) {
			startPlainRecording();
		} else {
			// Unlike the export in onActionSave, this passes true, with -1 and 1 where the export
			// passes the decoder's sample rate and channel count.
			addMessage(new MessageOnBeginRecording(mRenderer, mRecordingPath, true, -1, 1, getOrientation()));
		}
	}

	/**
	 * A new file in the video folder: mp4 where a hardware encoder (or Android's recorder) makes
	 * it, else webm for the engine's own encoder.
	 */
	private String newVideoPath(boolean mp4) {
		return mSettings.getVideoFolder(this) + MediaUtil.getVideoName(this, mp4 ? "mp4" : "webm");
	}

	public void endRecording() {
		// mRecordingPath is still null while the beep delay runs.
		if (mRecordingPath == null) {
			// Ended during the record beep: the recording never begins.
			mHandler.removeMessages(MainThreadHandler.BEGIN_DELAYED_RECORDING);
			return;
		}
		// A live MediaRecorder marks a plain recording; otherwise the engine owns the file.
		if (mMediaRecorder != null) {
			endPlainRecording();
		} else {
			addMessage(new MessageOnEndRecording(mRenderer));
		}
		mCameraManager.updateFocusMode(false);
		// Whichever way the recording ends, the file is added to the media store with a geotag
		// taken now, at the end, and the path is cleared.
		MediaUtil.insertVideoEntry(mRecordingPath, this, getGeotag());
		mRecordingPath = null;
	}

	public void onPlainVideoMode() {
		// Only arms the mode; the next beginDelayedRecording reads it.
		mPlainVideoMode = true;
	}

	/**
	 * Android's recorder opens the camera itself, so ours is released until the recording ends.
	 */
	private void startPlainRecording() {
		mCameraManager.releaseCamera();
		mMediaRecorder = new MediaRecorder();
		// MediaRecorder needs this order: sources, then output format, then encoders, all before
		// prepare.
		mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
		mMediaRecorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
		mMediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
		mMediaRecorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
		mMediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
		// setOrientationHint accepts only 0, 90, 180 or 270 degrees.
		mMediaRecorder.setOrientationHint(getOrientation());
		mMediaRecorder.setOutputFile(mRecordingPath);
		// Previews into the hidden 1 by 1 surface.
		mMediaRecorder.setPreviewDisplay(mPreview.getHolder().getSurface());
		try {
			mMediaRecorder.prepare();
			mMediaRecorder.start();
		} catch (IOException e) {
			// A failure in prepare or start is only logged here.
			Log.exceptionMessage(e);
		}
	}

	private void endPlainRecording() {
		mMediaRecorder.stop();
		mMediaRecorder.release();
		mMediaRecorder = null;
		// Leaves plain mode, so the next recording goes through the engine unless onPlainVideoMode
		// is called again.
		mPlainVideoMode = false;

		// One frame of the finished file goes to the engine as ARGB ints, e.g. 640x480 gives
		// 307200 ints; if no frame can be read, no message is sent.
		Bitmap frame = readVideoFrame(mRecordingPath);
		if (frame != null) {
			int[] pixels = new int[frame.getWidth() * frame.getHeight()];
			frame.getPixels(pixels, 0, frame.getWidth(), 0, 0, frame.getWidth(), frame.getHeight());
			addMessage(new MessageOnPlainVideoRecorded(pixels, frame.getWidth(), frame.getHeight()));
		}
		// Reopens the camera that startPlainRecording released.
		startPreview();
	}

	/**
	 * Returns null when the file cannot be read; any exception is logged and swallowed.
	 */
	private Bitmap readVideoFrame(String path) {
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		Bitmap frame = null;
		try {
			retriever.setDataSource(path);
			frame = retriever.getFrameAtTime();
			retriever.release();
		} catch (Exception e) {
			Log.exceptionMessage(e);
		}
		return frame;
	}

	// Gallery

	public void openGallery() {
		// The engine's gallery gets both folders to list.
		addMessage(new MessageOpenGallery(mSettings.getPictureFolder(this), mSettings.getVideoFolder(this)));
	}

	public void openVideo(String path) {
		Intent intent = new Intent(this, GalleryActivity.class);
		intent.putExtra("path", path);
		intent.putExtra("type", MediaUtil.getMimeType(path));
		startActivity(intent);
	}

	public void shareMedia(String path) {
		String type = MediaUtil.getMimeType(path);
		// A MIME type containing "video" is shared as a video and anything else as an image, e.g.
		// "video/mp4" gives video and "image/jpeg" gives image.
		int shareType = type.contains("video") ? ShareItem.TYPE_VIDEO : ShareItem.TYPE_IMAGE;
		Location location = new Location(Uri.fromFile(new File(path)), path);
		String[] bannedPackages = {".facebook."};

		mSharingManager.share(this, null, new ShareItem(shareType, type, location, "Camera 2"), bannedPackages);
	}

	public void removeFile(String path) {
		MediaUtil.removeFile(path, this);
	}

	/**
	 * Tries the media store's thumbnail first, then makes one; sends nothing if neither gives a
	 * path.
	 */
	public void requestVideoThumbnail(String path) {
		String thumbnail = null;
		int videoId = MediaUtil.getVideoId(this, path);
		// -1 means the file is not in the media store.
		if (videoId != -1) {
			thumbnail = MediaUtil.getVideoThumbnail(this, videoId);
		}
		if (thumbnail == null) {
			thumbnail = createVideoThumbnail(path);
		}
		if (thumbnail != null) {
			addMessage(new MessageAddVideoThumbnail(path, thumbnail));
		}
	}

	/**
	 * Saves a MINI_KIND frame as a JPEG in the cache dir named after the video, e.g. clip.mp4
	 * becomes clip.mp4.jpg, overwriting a file of that name. Returns null when there is no frame
	 * or the write fails.
	 */
	private String createVideoThumbnail(String path) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, MediaStore.Video.Thumbnails.MINI_KIND);
		if (bitmap == null) {
			return null;
		}
		File thumbnail = new File(getCacheDir(), new File(path).getName() + ".jpg");
		try {
			FileOutputStream out = new FileOutputStream(thumbnail);
			bitmap.compress(Bitmap.CompressFormat.JPEG, Definitions.DEFAULT_JPEG_QUALITY, out);
			out.close();
		} catch (IOException e) {
			Log.exceptionMessage(e);
			return null;
		}
		return thumbnail.getAbsolutePath();
	}

	// Folders

	public void onSelectPictureFolder() {
		selectFolder(REQUEST_PICTURE_FOLDER, mSettings.getPictureFolder(this));
	}

	public void onSelectVideoFolder() {
		selectFolder(REQUEST_VIDEO_FOLDER, mSettings.getVideoFolder(this));
	}

	/**
	 * The picker opens at the current folder, and its result returns to onActivityResult under the
	 * given request code.
	 */
	private void selectFolder(int requestCode, String folder) {
		Intent intent = new Intent(this, FolderSelectorActivity.class);
		intent.putExtra(FolderSelectorActivity.FOLDER_KEY, folder);
		startActivityForResult(intent, requestCode);
	}

	private void onFolderSelected(String key, String folder) {
		mSettings.saveSetting(this, key, folder);
		// Besides saving the folder, this tells the engine about it through MessageSetSetting.
		addMessage(new MessageSetSetting(key, folder));
	}

	// Import and edit

	public void onActionImport() {
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		// Any type is accepted, then EXTRA_MIME_TYPES narrows it to images and videos; a chooser
		// is always shown.
		intent.setType("*/*");
		intent.putExtra(Intent.EXTRA_MIME_TYPES, new String[] {"image/*", "video/*"});
		startActivityForResult(Intent.createChooser(intent, getString(R.string.select_importer)), REQUEST_IMPORT);
	}

	public void onDecodeThreadDone(byte[] data, int type) {
		// Called from the decode thread; hands the result to the main-thread handler.
		mHandler.onDecodeThreadDone(data, type);
	}

	public void onMediaLoaded(byte[] data, int type) {
		// Reset first, so after a failed import onActionSave does nothing.
		mImportedMediaType = -1;

		// Non-null data is a decoded image: its orientation comes from the same URI's metadata,
		// and it goes to the renderer flagged as imported. Otherwise a video is tried with the
		// shared decoder, which sends its duration; any other outcome reports an error with the
		// URI's last path segment.
		if (data != null) {
			ImageInfo info = new ImageInfo();
			info.load(this, mImportUri);
			mImportedMediaType = MediaDecodeThread.MEDIA_TYPE_IMAGE;
			mRenderer.setJpegImageData(new ImageData(data, 0, info.getOrientation(), Constants.IMAGE_FLAG_IMPORTED));
		} else if (type == MediaDecodeThread.MEDIA_TYPE_VIDEO && HardwareDecoder.getInstance().setDataSource(this, mImportUri)) {
			mImportedMediaType = MediaDecodeThread.MEDIA_TYPE_VIDEO;
			addMessage(new MessageOnVideoLoaded(HardwareDecoder.getInstance().getDuration()));
		} else {
			addMessage(new MessageOnImportError(mImportUri.getLastPathSegment()));
		}
	}

	public void seek(float percentage) {
		// onActionSave calls this with 0 to start again from the beginning.
		HardwareDecoder.getInstance().seek(percentage);
	}

	public void sendNextFrame(boolean withAudio) {
		HardwareDecoder decoder = HardwareDecoder.getInstance();
		DecoderFrame frame = decoder.getNextFrame();
		// Audio the engine did not ask for is skipped, so each call hands on one frame it wants.
		while (frame != null && frame.getMediaType() == DecoderFrame.MEDIA_TYPE_AUDIO && !withAudio) {
			frame = decoder.getNextFrame();
		}

		// A null frame means the decoder has nothing left.
		if (frame == null) {
			addMessage(new MessageOnEndOfVideoFile());
		} else if (frame.getMediaType() == DecoderFrame.MEDIA_TYPE_VIDEO) {
			// Video frames go to the renderer like camera frames, with the decoder's size and
			// rotation, the frame's timestamp and image flags made from the colour format.
			mRenderer.setPreviewData(new ImageData(frame.getData(), decoder.getVideoWidth(), decoder.getVideoHeight(),
					0, decoder.getVideoRotation(), 100, frame.getTimestampUs(), Constants.colorFormatToImageFlags(decoder.getColorFormat())));
		} else {
			// Audio frames carry the decoder's sample rate.
			addMessage(new MessageAddAudioSamples(frame.getData(), decoder.getSamplerate()));
		}
	}

	public void onActionSave() {
		// An imported image goes through the renderer's capture path. A video is rewound and
		// re-encoded by the engine's recording into a new file in the video folder.
		if (mImportedMediaType == MediaDecodeThread.MEDIA_TYPE_IMAGE) {
			mRenderer.takePicture();
		} else if (mImportedMediaType == MediaDecodeThread.MEDIA_TYPE_VIDEO) {
			HardwareDecoder decoder = HardwareDecoder.getInstance();
			decoder.seek(0f);
			// Plain mode plays no part here, so mp4 or webm depends only on the hardware encoder.
			mRecordingPath = newVideoPath(NativeLib.hardwareEncoderIsAvailable());
			addMessage(new MessageOnBeginRecording(mRenderer, mRecordingPath, false,
					decoder.getSamplerate(), decoder.getAudioChannels(), decoder.getVideoRotation()));
		}
	}

	// Screens

	public void onAbout() {
		startActivity(new Intent(this, AboutActivity.class));
	}

	public void showBuyAppPopup() {
		new AlertDialog.Builder(this)
			.setMessage(R.string.text_buy_app_dialog_message)
			.setPositiveButton(R.string.text_buy_app_dialog_confirm, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					openCamera2Shop();
				}
			})
			.setNegativeButton(R.string.text_buy_app_dialog_no, null)
			.show();
	}

	public void openCamera2Shop() {
		Util.openMarketAppPage(this);
	}

	public void openMediaSelector() {
		// An anonymous Message shows the native menu with the instance id, like any other queued
		// call.
		addMessage(new Message() {
			public void process(int instanceId) {
				NativeLib.showSonyMenu(instanceId);
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result reaches the sharing manager first, whatever its code or outcome.
		mSharingManager.onActivityResult(this, requestCode, resultCode, data);

		// A cancelled or empty result leaves the import state and the folders as they were.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == REQUEST_IMPORT) {
			// The URI is kept for onMediaLoaded, which reads it again after decoding.
			mImportUri = data.getData();
			new MediaDecodeThread(this, mImportUri).start();
		} else if (requestCode == REQUEST_PICTURE_FOLDER) {
			onFolderSelected(SettingsManager.PICTURE_FOLDER, data.getStringExtra(FolderSelectorActivity.FOLDER_KEY));
		} else if (requestCode == REQUEST_VIDEO_FOLDER) {
			onFolderSelected(SettingsManager.VIDEO_FOLDER, data.getStringExtra(FolderSelectorActivity.FOLDER_KEY));
		}
	}
}
