package com.gallalia.camera2.camera;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.ImageFormat;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.PreviewCallback;
import android.hardware.Camera.ShutterCallback;
import android.hardware.Camera.Size;
import android.os.Build;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.gallalia.camera2.Constants;
import com.gallalia.camera2.MainActivity;
import com.gallalia.camera2.NativeLib;
import com.gallalia.camera2.message.MessageSetAutofocusAnimation;
import com.torsato.shared.util.Log;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CameraManager implements ShutterCallback, PreviewCallback, PictureCallback {

	protected static final int MAX_BUFFERS = 2;
	private static final String[] DEVICES_640_480 = { "toro", "toroplus", "maguro", "TF201" };	
	public static final String[] FORCE_ZOOM_DEVICES = { "mako", "GT-I9300" };
	private static final float ASPECT_THRESHOLD = 0.05f;

	private MainActivity mActivity = null;
	private SurfaceHolder mPreviewHolder = null;
	private Camera mCamera = null;
	private int mCameraFacing = CameraInfo.CAMERA_FACING_BACK;
	private int mPreviewWidth;
	private int mPreviewHeight;
	private int mPreviewBitsPerPixel;
	private int mCurrentCamera = CameraInfo.CAMERA_FACING_BACK;
	private int mPreviewCropFactor = 100;
	private CameraInfo mCameraInfo = null;
	private boolean mTakingPicture = false;
	private boolean mZoomSupported = false;
	private Size mBestPlainPictureSize = null;
	private Size mBestEffectPictureSize = null;
	private Size mBestPreviewSize = null;
	private boolean mForceZoom = false;
	private boolean mSaveOriginals = false;	
	private int mFocusMode = Constants.FOCUS_MODE_AUTO;	
	private int mFlashMode = Constants.FLASH_MODE_OFF;	
	private String[] mSupportedIsoMapping;
	private int mIsoValue = Constants.ISO_AUTO;
	private int mNativeWhiteBalance = Constants.WHITEBALANCE_MODE_AUTO;	
	private Handler mFocusHandler = new Handler();
	android.hardware.Camera.Parameters mOriginalParams = null;
	private int mSelectedAspect = Constants.PICTURE_ASPECT_4_3;

	public CameraManager(MainActivity activity) {
		mActivity = activity;
		mCameraInfo = new CameraInfo();		
		mSupportedIsoMapping = new String[Constants.MAX_SUPPORTED_ISO_VALUES];
	}

	/**
	 * This method starts the capture of preview frames from the camera
	 */
	public boolean startPreview(SurfaceView preview) {
		mPreviewHolder = preview.getHolder();	
		// Push buffers are set so the camera can write straight into the preview surface on older
		// platforms.
		mPreviewHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			
		Log.logi(this, "Starting " + (mCameraFacing == CameraInfo.CAMERA_FACING_BACK ? "back" : "front") + " camera preview");
		return doStartPreview(getFirstCamera(mCameraFacing));
	}
	
	/**
	 * Opens the given camera if needed, configures it and starts the preview
	 */
	protected boolean doStartPreview(int cameraId) {	
		try {
			// The camera is opened only when none is held. Callers that switch cameras must call
			// releaseCamera first, or the old camera keeps running and cameraId is ignored.
			if (mCamera == null) {
				mCurrentCamera = cameraId;
				mCamera = android.hardware.Camera.open(mCurrentCamera);
				// Any earlier force-zoom crop belonged to the previous camera, so the crop is
				// reset to the full frame.
				mPreviewCropFactor = 100;
			}
			
			if (mCamera != null) {
				// The plain size is computed first because the effect size and the preview size
				// both match its aspect.
				mBestPlainPictureSize = getBestPlainPictureSize(mCamera);
				mBestEffectPictureSize = getBestEffectPictureSize(mCamera, mBestPlainPictureSize);				
				mBestPreviewSize = getBestPreviewSize(mCamera, mBestPlainPictureSize);
				
				Log.logr(this, "Starting camera " + mCurrentCamera + 
						", PlainSize: " + sizeToString(mBestPlainPictureSize) +
						", EffectSize: " + sizeToString(mBestEffectPictureSize) +
						", PreviewSize:" + sizeToString(mBestPreviewSize));
				
				initFlash(mCamera);
				initWhiteBalanceModes(mCamera);
				initPhotoAspect(mCamera);
				initIsoValue(mCamera);			
				initExposureCompensation(mCamera);
				
				// Configure camera parameters
				Parameters params = mCamera.getParameters();
				
				addAppFlags(mCamera);				
				
				NativeLib.setZoomAvailable(mActivity.getAppInstanceId(), params.isZoomSupported());
				
				// Set flash mode specified by the user
				String flashMode = getAndroidFlashMode(mFlashMode);
				List<String> supportedFlashModes = params.getSupportedFlashModes();
				if ((params.getFlashMode() != null) && 
					(supportedFlashModes != null) && 
					supportedFlashModes.contains(flashMode)) {
					
					// Set the flash mode
					params.setFlashMode(flashMode);
					Log.logr(this, "Setting camera flash mode: " + flashMode);
				}
				
				// Set white balance 
				String androidWhiteBalance = getAndroidWhiteBalanceMode(mNativeWhiteBalance);
				List<String> supportedWhiteBalance = params.getSupportedWhiteBalance();
				if ((supportedWhiteBalance != null) && 
					supportedWhiteBalance.contains(androidWhiteBalance)) {					
					
					params.setWhiteBalance(androidWhiteBalance);
					Log.logr(this, "Setting camera white balance: " + androidWhiteBalance);
				}
				
				// Set iso value
				String isoValue = mSupportedIsoMapping[mIsoValue];
				List<String> allIsos = getIsoValues(mCamera);
				if (isoValue != null && allIsos.contains(isoValue)) {					
					params.set("iso", isoValue);
					Log.logr(this, "Setting camera ISO: " + isoValue);
				}
				
				// Set picture size
				Size size = getCurrentBestPictureSize();
				if (size != null) {
					params.setPictureSize(size.width, size.height);
					Log.logr(this, "Setting camera picture size: " + size.width + "x" + size.height);
				}
				
				// Set fps range to most suitable range				
				int[] bestRange = getBestFpsRange(mCamera);
				if (bestRange != null) {
					Log.logr(this, "Setting camera FPS range: [" + bestRange[0] + ", " + bestRange[1] + "]");
					
					params.setPreviewFpsRange(bestRange[0], bestRange[1]);
				}
				
				// Set preview size
				if (mBestPreviewSize != null) {
					
					// Check if device is in the "known error" list
					if (Arrays.asList(DEVICES_640_480).contains(Build.DEVICE)) {
						// Force the preview size to be 640x480
						mBestPreviewSize.width = 640;
						mBestPreviewSize.height = 480;
					}				
				
					params.setPreviewSize(mBestPreviewSize.width, mBestPreviewSize.height);
					Log.logr(this, "Setting camera preview size: " + sizeToString(mBestPreviewSize));			
				}
				
				// Set focus mode (continuous auto focus or fixed)
				String focusMode = getCurrentBestFocusMode(mCamera, false, mFocusMode);
				boolean hasAutoFocus = false;
				if (focusMode != null) {					
					params.setFocusMode(focusMode);					
					Log.logr(this, "Setting camera focus mode: " + focusMode);
					if (ContinuousAutofocusCallback.shouldBeInstalled(focusMode)) {
						ContinuousAutofocusCallback.install(mCamera, this);
					}
					
					// If the application is using the focus mode AUTO, we also need to check if 
					// the camera itself supports auto focus
					List<String> modes = params.getSupportedFocusModes();
					hasAutoFocus = modes.contains(Parameters.FOCUS_MODE_AUTO);
				}
				NativeLib.setFocusAvailable(mActivity.getAppInstanceId(), hasAutoFocus);
				
				// Apply camera parameters
				mCamera.setParameters(params);
				
				// Keep the preview size
				mPreviewWidth = params.getPreviewSize().width;
				mPreviewHeight = params.getPreviewSize().height;
				mZoomSupported = params.isZoomSupported();
				
				// Configure the callback buffers based on the preview size
				mPreviewBitsPerPixel = ImageFormat.getBitsPerPixel(params.getPreviewFormat());			
				
				mTakingPicture = false;
			
				// This order matters. The display, callback buffers and buffered callback must all
				// be in place before startPreview, otherwise the first frames arrive with no
				// buffer to fill.
				mCamera.setPreviewDisplay(mPreviewHolder);
				initBuffers();
				
				// There should be 2 callback buffers set on the camera when requesting the 
				// callback
				mCamera.setPreviewCallbackWithBuffer(this);				
				
				// Disable shutter sound if possible
				if (canDisableShutterSound()) {
					disableShutterSound();
				}
				
				mCamera.startPreview();
				
				// Keep the camera parameters
				Camera.getCameraInfo(cameraId, mCameraInfo);				
				mCameraFacing = mCameraInfo.facing;				
				
				// Reset focus UI
				setFocusUi(0.5f, 0.5f, Constants.AUTOFOCUS_STATE_IDLE);
				
				return true;
			}
		} catch (Exception ex) {
			Log.exceptionMessage(ex);
		}

		return false;
	}
	
	private void addAppFlags(Camera camera) {
		int flags = extractParameters(camera, camera.getParameters());
		
		NativeLib.addAppFlags(mActivity.getAppInstanceId(), flags);
	}

	private float getAspect(Size size) {
		return (float) size.width / size.height;
	}

	/**
	 * After certain time, it will reset the focus rectangle to the center of the screen
	 */
	public void cancelFocusUi(int time) {
		mFocusHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The camera may have been released during the delay, so the UI is reset only
				// while one is held.
				if (mCamera != null) {
					setFocusUi(0.5f, 0.5f, Constants.AUTOFOCUS_STATE_IDLE);	
				}
			}
		}, time);		
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public boolean canDisableShutterSound() {		
		// canDisableShutterSound only exists from API 17 on. On older versions this returns false
		// and the field is never read.
		return ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) && (mCameraInfo != null)) ? 
				mCameraInfo.canDisableShutterSound : false;
	}
	
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	public void disableShutterSound() {
		
		if (mCamera != null) {
			mCamera.enableShutterSound(false);
		}
	}

	/**
	 * Forces a picture capture to the camera
	 */
	public void takePicture() {
		// Check if the camera is ready to take a picture:
		// - mCamera should exist
		// - there should not be another picture being taken
		if ((mCamera != null) && !mTakingPicture) {			
			// Continuous modes focus on their own. Only when FOCUS_MODE_AUTO has fallen back to the
			// camera's AUTO mode is an explicit focus run needed before the shot.
			if ((mFocusMode == Constants.FOCUS_MODE_AUTO) &&
				(mCamera.getParameters().getFocusMode().equals(Camera.Parameters.FOCUS_MODE_AUTO))) {
				
				autoFocusAndTakePicture();
				
			} else {
				doTakePicture();
			}			
		}
	}
	
	private void autoFocusAndTakePicture() {	
		Log.logi("Auto focusing before picture");
		
		// The picture is taken from the focus callback whether focusing succeeded or not.
		mCamera.autoFocus(new Camera.AutoFocusCallback() {
	        @Override
	        public void onAutoFocus(boolean success, Camera camera) {
	            // Set focus ring state
	        	int state = success ? Constants.AUTOFOCUS_STATE_SUCCESS : Constants.AUTOFOCUS_STATE_FAILURE;
	        	
	        	setFocusUi(0.5f, 0.5f, state);
	        	
	        	doTakePicture();          
	        }
	    });
		
		setFocusUi(0.5f, 0.5f, Constants.AUTOFOCUS_STATE_MOVING);
	}
	
	private void doTakePicture() {
		// Check if the camera is ready to take a picture:
		// - mCamera should exist
		// - there should not be another picture being taken
		if ((mCamera != null) && !mTakingPicture) {						
			// The flag blocks a second capture, effect changes and tap-to-focus until
			// onPictureTaken, or a failed capture call, clears it.
			mTakingPicture = true;

			try {
				// Remove preview callback
				mCamera.setPreviewCallback(null);			
				
				// When the system shutter sound can be disabled, we play our own shutter sound
				if (canDisableShutterSound()) {
					// The app's own sound is played only where the system sound can be turned off.
					mActivity.playShutterSound();
				}
								
				// Call to take pictures
				mCamera.takePicture(this, null, this);
				
				
			} catch (Exception ex) {
				Log.exceptionMessage(ex);
				// No picture will arrive to clear the flag.
				mTakingPicture = false;
			}
		}
	}	

	@Override
	public void onPictureTaken(byte[] jpegData, Camera camera) {
		Log.logi(this, "Picture data has arrived from camera");

		// Clear the focusing elements
		setFocusUi(0.5f, 0.5f, Constants.AUTOFOCUS_STATE_IDLE);
		
		// Get the orientation with which the picture was taken
		int displayOrientation = 0;
		int imageOrientation = mActivity.getOrientation();
		
		// Check if the camera is front facing				
		int flags = 0;
		if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			
			if ((imageOrientation == 90) || (imageOrientation == 270)) {
				// Add 180 degrees at 90 or 270 degrees orientation
				imageOrientation = (imageOrientation + 180) % 360;
			}
			
			flags |= Constants.IMAGE_FLAG_DISPLAY_MIRROR_X;
		}			
		
		// Check if the selected effect needs the original image or not
		if (NativeLib.currentEffectNeedsProcessing(mActivity.getAppInstanceId())) {
			if (mSaveOriginals){
				flags |= Constants.IMAGE_FLAG_SAVE_ORIGINAL;
			}
		}		
		
		// Generate final image data object		
		ImageData data = new ImageData(jpegData, displayOrientation, imageOrientation, flags);		
		
		mActivity.onPictureTaken(data);
		
		// The busy flag is cleared only after the activity has received the image.
		mTakingPicture = false;
	}

	@Override
	public void onShutter() {

	}

	public void releaseCamera() {
		mTakingPicture = false;
		mZoomSupported = false;
		
		if (mCamera != null) {
			Log.logr(this, "Releasing camera");
			try {
				mCamera.setPreviewCallback(null);
				mCamera.release();
			} catch (Exception ex) {
				Log.exceptionMessage(ex);
			}
			mCamera = null;
		}
	}
	
	/**
	 * Called when the selected effect changes
	 */
	public void onEffectChanged() {
		// Check if there is a camera object first
		if ((mCamera != null) && !mTakingPicture) {
			Camera.Parameters parameters = mCamera.getParameters();
			Size oldPictureSize = parameters.getPictureSize();
			
			Size size = getCurrentBestPictureSize();
			if (size != null) {
							
				// Only change the picture size if the old size is different from the new one
				if (!size.equals(oldPictureSize)) {
					
					parameters.setPictureSize(size.width, size.height);
					mCamera.setParameters(parameters);
					
					Log.logr(this, "Changing picture size: " + parameters.getPictureSize().width + "x" + parameters.getPictureSize().height);
				}				
			}
		}	
	}
	
	public void setFlashMode(int flashMode) {
		
		if (Build.MANUFACTURER.equals("samsung")){
			// On Samsung devices the flash is first set to off before setting the requested mode
			doSetFlashMode(Constants.FLASH_MODE_OFF);
		}
		
		mFlashMode = flashMode;	
		
		doSetFlashMode(mFlashMode);
	}
	
	private void doSetFlashMode(int flashMode){
		// Check if there is a camera object first
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			String androidFlashMode = getAndroidFlashMode(flashMode);
			// A mode is applied only if the camera reports a current flash mode and lists the
			// requested one. Otherwise the setting is kept and used on the next start.
			List<String> flashModes = parameters.getSupportedFlashModes();
			
			// Check if the camera supports the new flash mode that is going to be set
			if ((parameters.getFlashMode() != null) && 
				(flashModes != null) && 
				 flashModes.contains(androidFlashMode)) {
				
				// Set the new flash mode
				parameters.setFlashMode(androidFlashMode);
				mCamera.setParameters(parameters);
			}
		}
	}

	public void setWhiteBalanceMode(int nativeWhiteBalance) {
		mNativeWhiteBalance = nativeWhiteBalance;
		
		// Check if there is a camera object first
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			
			String androidWhiteBalance = getAndroidWhiteBalanceMode(nativeWhiteBalance);
			List<String> whiteModes = parameters.getSupportedWhiteBalance();
			
			// Check if the camera supports the new white balance mode that is going to be set
			if ((parameters.getWhiteBalance() != null) && 
				(whiteModes != null) && 
				whiteModes.contains(androidWhiteBalance)) {
				
				// Set the new white balance mode
				parameters.setWhiteBalance(androidWhiteBalance);
				mCamera.setParameters(parameters);
			}
		}
	}
	
	private String getAndroidWhiteBalanceMode(int nativeMode) {
		String newWhiteBalance;
		
		switch (nativeMode) {
		case Constants.WHITEBALANCE_MODE_AUTO:
			newWhiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
			break;
		case Constants.WHITEBALANCE_MODE_CLOUDY_DAYLIGHT:
			newWhiteBalance = Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT;
			break;
		case Constants.WHITEBALANCE_MODE_DAYLIGHT:
			newWhiteBalance = Camera.Parameters.WHITE_BALANCE_DAYLIGHT;
			break;
		case Constants.WHITEBALANCE_MODE_FLUORESCENT:
			newWhiteBalance = Camera.Parameters.WHITE_BALANCE_FLUORESCENT;
			break;
		case Constants.WHITEBALANCE_MODE_INCANDESCENT:
			newWhiteBalance = Camera.Parameters.WHITE_BALANCE_INCANDESCENT;
			break;
		case Constants.WHITEBALANCE_MODE_SHADE:
			newWhiteBalance = Camera.Parameters.WHITE_BALANCE_SHADE;
			break;
		case Constants.WHITEBALANCE_MODE_TWILIGHT:
			newWhiteBalance = Camera.Parameters.WHITE_BALANCE_TWILIGHT;
			break;
		case Constants.WHITEBALANCE_MODE_WARM_FLUORESCENT:
			newWhiteBalance = Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT;
			break;
		default:
			newWhiteBalance = Camera.Parameters.WHITE_BALANCE_AUTO;
			break;
		}
		
		return newWhiteBalance;
	}
	
	private int getNativeWhiteBalanceFromString(String androidWhiteBalance) {
		int nativeMode = Constants.WHITEBALANCE_MODE_AUTO;
		
		if (androidWhiteBalance.equals(Camera.Parameters.WHITE_BALANCE_CLOUDY_DAYLIGHT)) {
			nativeMode = Constants.WHITEBALANCE_MODE_CLOUDY_DAYLIGHT;
		} else if (androidWhiteBalance.equals(Camera.Parameters.WHITE_BALANCE_DAYLIGHT)) {
			nativeMode = Constants.WHITEBALANCE_MODE_DAYLIGHT;		
		} else if (androidWhiteBalance.equals(Camera.Parameters.WHITE_BALANCE_FLUORESCENT)) {
			nativeMode = Constants.WHITEBALANCE_MODE_FLUORESCENT;
		} else if (androidWhiteBalance.equals(Camera.Parameters.WHITE_BALANCE_INCANDESCENT)) {
			nativeMode = Constants.WHITEBALANCE_MODE_INCANDESCENT;
		} else if (androidWhiteBalance.equals(Camera.Parameters.WHITE_BALANCE_SHADE)) {
			nativeMode = Constants.WHITEBALANCE_MODE_SHADE;
		} else if (androidWhiteBalance.equals(Camera.Parameters.WHITE_BALANCE_TWILIGHT)) {
			nativeMode = Constants.WHITEBALANCE_MODE_TWILIGHT;
		} else if (androidWhiteBalance.equals(Camera.Parameters.WHITE_BALANCE_WARM_FLUORESCENT)) {
			nativeMode = Constants.WHITEBALANCE_MODE_WARM_FLUORESCENT;
		} else if (androidWhiteBalance.equals(Camera.Parameters.WHITE_BALANCE_AUTO)) {			
			nativeMode = Constants.WHITEBALANCE_MODE_AUTO;
		} 
		
		return nativeMode;
	}
	
	private void initFlash(Camera camera) {
		ArrayList<Integer> flashList = new ArrayList<Integer>();
		
		// Flash is always available on "off"
		flashList.add(Constants.FLASH_MODE_OFF);
		
		// Check all the other flash modes
		Parameters params = camera.getParameters();
		List<String> supported = params.getSupportedFlashModes();
		if (supported != null) {
			
			if (supported.contains(Parameters.FLASH_MODE_ON)) {
				flashList.add(Constants.FLASH_MODE_ON);
			}
			
			if (supported.contains(Parameters.FLASH_MODE_AUTO)) {
				flashList.add(Constants.FLASH_MODE_AUTO);
			}			
			
			if (supported.contains(Parameters.FLASH_MODE_TORCH)) {
				flashList.add(Constants.FLASH_MODE_TORCH);
			}
			
			if (supported.contains(Parameters.FLASH_MODE_RED_EYE)) {
				flashList.add(Constants.FLASH_MODE_RED_EYE);
			}
		}
		
		// Initialize flash array
		int[] appFlashArray = new int[flashList.size()];
		for (int i = 0; i < flashList.size(); i++) {
			appFlashArray[i] = flashList.get(i);
		}
		
		NativeLib.setFlashModes(mActivity.getAppInstanceId(), appFlashArray);
	}
	
	private void initPhotoAspect(Camera camera) {
		// Check aspect support
		Parameters params = camera.getParameters();
		List<Size> sizes = params.getSupportedPictureSizes();
		NativeLib.setAspectToggleAvailable(mActivity.getAppInstanceId(), 
				isAspectSwitchSupported(sizes));
	}
	
	private void initIsoValue(Camera camera) {
		List<String> supported = getIsoValues(camera);
		List<Integer> isoList = new ArrayList<Integer>();		
		
		// The slot index is the ISO id exchanged with the native side, and the stored string is
		// the exact value the camera expects. The mapping is rebuilt for each camera opened.
		mSupportedIsoMapping = new String[Constants.MAX_SUPPORTED_ISO_VALUES];
		
		// The first run of digits in each ISO string picks its slot, for example 100 to slot 2 and
		// 1600 to slot 6. Strings with no digits fall back to the "auto" (slot 0) and "hjr" (slot
		// 1) text checks. Unmatched strings are ignored.
		Pattern p = Pattern.compile("([0-9]+)");
		
		for (String iso: supported){
			Matcher m = p.matcher(iso);
			if (m.find()) {
				String isoStringValue = m.group(1);
				
				if (isoStringValue.equals("1600")){
					mSupportedIsoMapping[Constants.ISO_1600] = iso;
				}else if (isoStringValue.equals("800")){
					mSupportedIsoMapping[Constants.ISO_800] = iso;
				}else if (isoStringValue.equals("400")){
					mSupportedIsoMapping[Constants.ISO_400] = iso;
				}else if (isoStringValue.equals("200")){
					mSupportedIsoMapping[Constants.ISO_200] = iso;
				}else if (isoStringValue.equals("100")){
					mSupportedIsoMapping[Constants.ISO_100] = iso;
				}
			}else{
				if (iso.toLowerCase(Locale.getDefault()).contains("auto") ){
					mSupportedIsoMapping[Constants.ISO_AUTO] = iso;
				}else if (iso.toLowerCase(Locale.getDefault()).contains("hjr")){
					mSupportedIsoMapping[Constants.ISO_HJR] = iso;
				}
			}
		}
		
		// Only the slots that this camera filled are reported, in ascending order.
		for(int i = 0; i < mSupportedIsoMapping.length; i++){
			if (mSupportedIsoMapping[i] != null){
				isoList.add(i);
			}
		}
		
		// Initialize iso array
		int[] appIsoArray = new int[isoList.size()];
		for (int i = 0; i < isoList.size(); i++) {
			appIsoArray[i] = isoList.get(i);
		}
		
		NativeLib.setIsoValues(mActivity.getAppInstanceId(), appIsoArray);
	}
	
	public void setIsoValue(int newIsoId){	
		mIsoValue = newIsoId;
		if (mCamera != null) {
			
			List<String> allIsos = getIsoValues(mCamera);
			
			if (allIsos.contains(mSupportedIsoMapping[newIsoId])){
				if (mSupportedIsoMapping[newIsoId] != null) {
					Parameters params = mCamera.getParameters();
					
					Log.logi("Setting iso " + mSupportedIsoMapping[newIsoId]);
					params.set("iso", mSupportedIsoMapping[newIsoId]);
					mCamera.setParameters(params);
				}
			}
		}
	}
	
	private static List<String> getIsoValues(Camera camera) {
		List<String> isos = new ArrayList<String>();
		
		if (camera != null) {
			String values = camera.getParameters().get("iso-values");
		
			// ISO support is read from the vendor "iso-values" parameter as a comma-separated
			// list. When it is missing or empty, the list stays empty.
			if ((values != null) && !values.isEmpty()) {
				isos = Arrays.asList(values.split(","));
			} 
		}
		
		return isos;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private static Point getScreenSize(Context context) {
	    WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);	        

	    DisplayMetrics displaymetrics = new DisplayMetrics();

	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
	    	windowManager.getDefaultDisplay().getRealMetrics(displaymetrics);
	    }else{
	    	windowManager.getDefaultDisplay().getMetrics(displaymetrics);
	    }	        
	    
	    return new Point(displaymetrics.widthPixels, displaymetrics.heightPixels);
	}	

	public void setPictureAspect(int aspect) {
		if (mSelectedAspect != aspect) {
			mSelectedAspect = aspect;
			
			if (mCamera != null) {
				// If the camera exists, we have to reset it so the new aspect gets selected 
				// when the picture is taken
				releaseCamera();
				
				doStartPreview(mCurrentCamera);
			}
		}
	}
	
	private void initWhiteBalanceModes(Camera camera){
		// A set is used because unrecognised modes map to 0 (auto) alongside the real auto mode,
		// so duplicates collapse. The order reported to the native side is not defined.
		Set<Integer> whiteBalanceList = new HashSet<Integer>();
		
		List<String> supported = camera.getParameters().getSupportedWhiteBalance();
		
		if (supported != null){
			for (String supportedBalanceMode: supported){
				int newWhiteBalance = getNativeWhiteBalanceFromString(supportedBalanceMode);
				
				whiteBalanceList.add(newWhiteBalance);
			}
		}
		
		// Initialize the white balance array
		int[] appWhiteBalanceArray = new int [whiteBalanceList.size()];
		Iterator<Integer>  setIterator = whiteBalanceList.iterator();
		for (int i = 0; i < whiteBalanceList.size() && setIterator.hasNext(); i++) {					
			appWhiteBalanceArray[i] = setIterator.next();
		}
					
		NativeLib.setWhiteBalanceModes(mActivity.getAppInstanceId(), appWhiteBalanceArray);
	}
	
	public boolean isZoomSupported() {		
		return mZoomSupported;
	}

	public void onZoomChanged(float newZoom){
		if (mCamera != null) {
			Camera.Parameters parameters = mCamera.getParameters();
			
			if (parameters.isZoomSupported()) {				
				// newZoom is a fraction of the maximum zoom. For example, getMaxZoom() 30 and
				// newZoom 0.5 give zoom index 15.
				int zoomValue = Math.round(parameters.getMaxZoom() * newZoom);
				
				Log.logi(this, "Setting zoom ratio: " + zoomValue);
				
				parameters.setZoom(zoomValue);
				mCamera.setParameters(parameters);
				
				int ratio = parameters.getZoomRatios().get(zoomValue);
				
				if (mForceZoom) {
					// The zoom ratios are scaled by 100 (100 = 1x), so the crop factor is a
					// percentage. For example, a ratio of 200 gives 10000 / 200 = 50, meaning half
					// the preview is kept. Without force zoom the crop stays at 100, the full
					// frame.
					mPreviewCropFactor = 10000 / ratio;	
				} else {
					mPreviewCropFactor = 100;	
				}
				
				Log.logi(this, "mPreviewCropFactor: " + 
											mPreviewCropFactor + 
											"(ForceZoom: " + mForceZoom + ")");
			}
		}
	}
	
	private void initExposureCompensation(Camera camera) {
		int compensationSteps = 0;
		boolean isExposureSupported = isExposureCompensationSupported(camera);
		
		if (isExposureSupported) {
			Camera.Parameters parameters = camera.getParameters();
			
			int minExposureCompensation = parameters.getMinExposureCompensation();
			int maxExposureComensation = parameters.getMaxExposureCompensation();
			
			// Calculate number of in between steps
			int steps = maxExposureComensation - minExposureCompensation;
			float exposureStep = parameters.getExposureCompensationStep();					
			
			// Multiply the number of steps by the exposure step to get the amount of 
			// discrete steps. Add 0.5 to round
			compensationSteps = (int) (steps * exposureStep + 0.5f);			
		}
		
		NativeLib.setExposureCompensation(mActivity.getAppInstanceId(), 
				isExposureSupported, compensationSteps);
	}	
	
	public static boolean isExposureCompensationSupported(Camera camera) {
		boolean isExposureSupported = false;
		
		if (camera != null) {
			Camera.Parameters parameters = camera.getParameters();
			
			int minExposureCompensation = parameters.getMinExposureCompensation();
			int maxExposureComensation = parameters.getMaxExposureCompensation();
			
			// Compensation counts as supported only when both limits are non-zero, which is how
			// the API reports "not supported".
			isExposureSupported = (minExposureCompensation != 0) && (maxExposureComensation != 0);
		}
		
		return isExposureSupported;
	}
	
	public void onExposureCompensationChanged(float completeExposurePct) {
		
		if ((mCamera != null) && isExposureCompensationSupported(mCamera)) {
			Camera.Parameters parameters = mCamera.getParameters();

			int minExposureCompensation = parameters.getMinExposureCompensation();
			int maxExposureComensation = parameters.getMaxExposureCompensation();
			
			int steps = maxExposureComensation - minExposureCompensation;			
			
			// completeExposurePct is a 0..1 position across the index range. For example, in a
			// range of -12..12, 0.5 gives round(12) + -12 = 0, and 1.0 gives 12.
			int exposureValue = Math.round(steps * completeExposurePct) +
								parameters.getMinExposureCompensation();
			
			parameters.setExposureCompensation(exposureValue);
			mCamera.setParameters(parameters);
		}		
	}
	
	/**
	 * Enables or disables force zooming of the preview view
	 */
	public void setForceZoom(boolean forceZoom) {
		mForceZoom = forceZoom;
		
		Log.logi(this, "Force zoom set: " + mForceZoom);
	}
	
	/**
	 * Enables or disables saving the original images for effects
	 */
	public void setSaveOriginals(boolean saveOriginals) {
		mSaveOriginals = saveOriginals;
		
		Log.logi(this, "Save originals set: " + mSaveOriginals);
	}	
	
	public void setFocusMode(int focusMode) {
		mFocusMode = focusMode;
		
		Log.logi(this, "Focus mode set: " + mFocusMode);
		
		updateFocusMode(false);		
	}
	
	public void updateFocusMode(boolean videoMode) {
		
		if (mCamera != null) {
			Parameters params = mCamera.getParameters();
			
			// Set focus mode (continuous auto focus or fixed)
			String focusMode = getCurrentBestFocusMode(mCamera, videoMode, mFocusMode);
			if (focusMode != null) {	
				params.setFocusMode(focusMode);
				mCamera.setParameters(params);
				if (ContinuousAutofocusCallback.shouldBeInstalled(focusMode)) {
					ContinuousAutofocusCallback.install(mCamera, this);
				}
				
				Log.logi(this, "Setting focus mode: " + focusMode);				
			}		
			
			setFocusUi(0.5f, 0.5f, Constants.AUTOFOCUS_STATE_IDLE);
			mCamera.cancelAutoFocus();
		}
	}	
	
	/**
	 * Finds the first camera with the given facing.
	 * 
	 * @return The index of that camera, or 0 if none is found.
	 */
	public int getFirstCamera(int facing) {

		// If no camera has the requested facing, or the API is older than 9, camera 0 is used.
		int result = 0;

		try {
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {

				int numberOfCameras = android.hardware.Camera.getNumberOfCameras();
				
				for (int i = 0; i < numberOfCameras; i++) {
					Camera.getCameraInfo(i, mCameraInfo);
					
					if (mCameraInfo.facing == facing) {
						result = i;
						break;
					}
				}
			}

		} catch (Exception ex) {
			Log.exceptionMessage(ex);
		}

		return result;
	}

	/**
	 * Switches to the next available camera
	 */
	public void cycleCamera() {
		Log.logi(this, "cycleCamera()");
		
		if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) && (mCamera != null)) {
			try {
				int numberOfCameras = Camera.getNumberOfCameras();
				// The index wraps around. For example, with 2 cameras, camera 1 goes to 0.
				int newCamera = (mCurrentCamera + 1) % numberOfCameras;
				
				releaseCamera();
				
				Log.logi(this, "Switching camera: " + newCamera);
				doStartPreview(newCamera);
			} catch (Exception ex) {
				Log.exceptionMessage(ex);
			}
		}
	}
	
	/**
	 * Returns true if the device has more than one camera
	 */
	public boolean isCameraSwitchSupported() {
		Log.logi(this, "isCameraSwitchSupported()");
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
			try {
				return Camera.getNumberOfCameras() > 1;
			} catch (Exception ex) {
				Log.exceptionMessage(ex);
			}
		}
		
		return false;
	}

	/**
	 * Called when a new preview frame is captured
	 */
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		
		// Check if the camera is front facing				
		int flags = Constants.IMAGE_FLAG_SEMIPLANAR;
		if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {				
			flags |= Constants.IMAGE_FLAG_DISPLAY_MIRROR_X;
		}	
		
		// Tell the activity
		int displayOrientation = 0;
		int orientation = mActivity.getOrientation();
		int imageOrientation = 0;
		
		if (mCameraFacing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			if ((orientation == 90) || (orientation == 270)) {
				// Rotate front camera frames by 180 degrees at 90 or 270 degrees orientation
				imageOrientation = (imageOrientation + 180) % 360;
			}
		}
		
		ImageData dataObject = 
				new ImageData(data, mPreviewWidth, mPreviewHeight, displayOrientation, imageOrientation, mPreviewCropFactor, -1L, flags);
		
		mActivity.onPreviewFrame(dataObject);	
	}

	/**
	 * Prepares the callback buffers
	 */
	public void initBuffers() {
				
		if (mCamera != null) {
			
			// Create the byte arrays needed for the callback buffers
			for (int k = 0; k < MAX_BUFFERS; k++) {
				// The buffer must hold one full preview frame. For example, 1280x720 at 12 bits
				// per pixel is 1280 * 720 * 12 / 8 = 1,382,400 bytes. The preview size and format
				// must be known before this runs.
				int bufferSize = (mPreviewWidth * mPreviewHeight * mPreviewBitsPerPixel) / 8;
				
				try {
					mCamera.addCallbackBuffer(new byte[bufferSize]);
				} catch (Exception ex) {
					// Stop adding buffers if the camera rejects one
					Log.exceptionMessage(ex);
					break;
				}
			}
		}
	}
	
	/**
	 * Returns the buffer to the camera
	 */
	public void recycleBuffer(byte[] buffer) {		
		
		if (mCamera != null) {
			mCamera.addCallbackBuffer(buffer);
		}		
	}

	private boolean isAspectSwitchSupported(List<Size> sizes){
		boolean has43Support = anySizeWithAspect(sizes, 4, 3);
		boolean has169Support = anySizeWithAspect(sizes, 16, 9);

		return has43Support && has169Support;
	}
	
	private Size getBestPlainPictureSize(Camera camera) {
		Size size = null;
		Parameters params = camera.getParameters();
		
		List<Size> sizes = params.getSupportedPictureSizes();
				
		// The selected aspect is honoured only when the camera offers both 4:3 and 16:9 sizes.
		// Otherwise, and when no size matches, the largest size overall is used.
		if (isAspectSwitchSupported(sizes)){
			Point dim = nativeAspectToSize(mSelectedAspect);
			size = getBiggestSizeWithAspect(sizes, 
					Integer.MAX_VALUE, 
					dim.x, 
					dim.y, ASPECT_THRESHOLD);
		}

		if (size == null) {
			size = getBiggestSize(sizes, Integer.MAX_VALUE);
		}
		
		return size;
	}	
	
	private static Point nativeAspectToSize(int nativeAspect){
		Point result;
		
		// Every aspect other than 4:3 is treated as 16:9.
		if (nativeAspect == Constants.PICTURE_ASPECT_4_3){
			result = new Point(4, 3);
		}else{
			result = new Point(16, 9);
		}
		
		return result;
	}

	private Size getBestEffectPictureSize(Camera camera, Size plainSize) {
		Size size = null;
		
		if ((mCamera != null) && (plainSize != null)) {
			// Effect pictures are limited to the largest size the native side reports it can
			// process.
			int maxImageSize = NativeLib.getMaxImageSize(mActivity.getAppInstanceId());
			
			Parameters params = camera.getParameters();
			List<Size> sizes = params.getSupportedPictureSizes();
			
			// First we try to get a picture with the maximum size the shaders are allowed to
			// and with the same aspect as the original picture
			size = getBiggestSizeWithAspect(sizes, 
								maxImageSize, 
								plainSize.width, 
								plainSize.height, ASPECT_THRESHOLD);
			
			// If there is no size with the same aspect, then just get the biggest
			if (size == null) {
				size = getBiggestSize(sizes, maxImageSize);
			}
		}
		
		return size;
	}	
	
	private Size getBestPreviewSize(Camera camera, Size plainSize) {
		Size size = null;
		
		if ((mCamera != null) && (plainSize != null)) {			
			Parameters params = camera.getParameters();
			List<Size> sizes = params.getSupportedPreviewSizes();
		
			// The preview is bounded by the screen's longer side in real pixels. For example, on a
			// 1920x1080 screen, both preview dimensions must be at most 1920.
			Point screenSize = getScreenSize(mActivity);
			
			// First we try to get a size that is the same size as the screen (or smaller)
			// and with the same aspect as the original picture
			size = getBiggestSizeWithAspect(sizes, 
								Math.max(screenSize.x, screenSize.y), 
								plainSize.width, 
								plainSize.height, ASPECT_THRESHOLD);
			
			// If there is no size with the same aspect, then just get the biggest one
			// that fits the screen
			if (size == null) {
				size = getBiggestSize(sizes, Math.max(screenSize.x, screenSize.y));
			}
		}
		
		return size;
	}
	
	private int[] getBestFpsRange (Camera camera) {
		
		// FPS ranges are in frames per second times 1000. This first asks for a range that tops
		// out at 60 fps and falls back to 30 fps. If neither exists, it returns null and the FPS
		// range is left alone.
		int[] range = getFpsRange(camera, 60000);
		if (range == null) {
			range = getFpsRange(camera, 30000);
		}
		
		return range;
	}
	
	public int[] getFpsRange(Camera camera, int value) {
		Camera.Parameters params = camera.getParameters();

		int[] best = null;
		List<int[]> ranges = params.getSupportedPreviewFpsRange(); 
		for (int i = 0; i < ranges.size(); i++) {
			int[] range = ranges.get(i);			
			// Only the upper bound is matched. The first listed range with that maximum wins,
			// whatever its minimum.
			if (range[1] == value) {
				best = range;
				break;
			}
		}
		
		return best;
	}
	
	private Size getBiggestSize(List<Size> sizes, int maxSize) {
		// An aspect of 0x0 with threshold 0 turns off the aspect test in checkAspect, so this
		// returns the largest size within maxSize.
		return getBiggestSizeWithAspect(sizes, maxSize, 0, 0, 0);
	}
	
	private Size getBiggestSizeWithAspect(List<Size> sizes, 
			int maxSize, 
			int widthAspect, 
			int heightAspect, 
			float threshold) {
		Size result = null;
		
		for (int i = 0; i < sizes.size(); i++) {
			Size size = sizes.get(i);
			
			int area = size.width * size.height;
					
			// Image size should meet the following:
			// - Be smaller or equal than maxSize
			// - Have the same aspect than the original image
			// - Be the biggest of all the supported sizes
			if ((size.width <= maxSize) &&
				(size.height <= maxSize) &&
				(checkAspect(size.width, size.height, widthAspect, heightAspect, threshold)) &&
				((result == null) || (area > (result.width * result.height))))  {
				
				result = size;
			}			
		}

		return result;
	}
	
	private boolean anySizeWithAspect(List<Size> sizes,  
			int widthAspect, 
			int heightAspect) {
		boolean result = false;				
		
		for (int i = 0; i < sizes.size() && !result; i++) {
			Size size = sizes.get(i);
					
			if (checkAspect(size.width, size.height, widthAspect, heightAspect, ASPECT_THRESHOLD)){
				result = true;
			}
		}

		return result;
	}	

	private boolean checkAspect(int newWidth, int newHeight, int originalWidth, int originalHeight, float threshold) {		
		boolean aspectMatches = true;
		
		// Checks only if the original aspect is not equal to 0 on any of the axes
		if ((originalWidth != 0) && (originalHeight != 0)) {
			// Start by checking new width and height
			if ((newWidth != 0) && (newHeight != 0)){
				// Compare the old and new aspects
				float newAspect = (float) newWidth / newHeight;
				float aspect = (float) originalWidth / originalHeight;
				
				// The aspects are compared as width/height ratios with an absolute tolerance. With
				// 0.05, a 4:3 target (1.333) accepts 1.36 but not 1.40.
				aspectMatches = Math.abs(newAspect - aspect) < threshold;
			}else{
				aspectMatches = false;
			}
		}
		
		return aspectMatches;
	}

	public static String getCurrentBestFocusMode(Camera camera, boolean videoMode, int focusMode){
		String result = null;
		
		Camera.Parameters params = camera.getParameters();
		// Get the list of supported focus modes
		List<String> modes = params.getSupportedFocusModes();
		
		// FOCUS_MODE_AUTO asks for continuous focus and FOCUS_MODE_TAP for tap-to-focus. Both fall
		// back to AUTO, then to INFINITY. The result is null when neither is available.
		if (focusMode == Constants.FOCUS_MODE_AUTO) {
			// Continuous focus modes are not used on mako
			if (!Build.DEVICE.equals("mako")){
				// If there are separate modes for video and picture, then choose video mode first
				if (videoMode && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
					result = Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO;
				} else if (modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
					// Otherwise use continuous picture mode
					result = Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE;
				} 
			}
		}
		
		// Fall back to auto or infinity focus
		if (result == null) {
			// Try anyway if the user wanted auto focus
			if (((focusMode == Constants.FOCUS_MODE_AUTO) || (focusMode == Constants.FOCUS_MODE_TAP)) && 
				modes.contains(Camera.Parameters.FOCUS_MODE_AUTO)) {				
				result = Camera.Parameters.FOCUS_MODE_AUTO;
			} else if (modes.contains(Camera.Parameters.FOCUS_MODE_INFINITY)) {
				result = Camera.Parameters.FOCUS_MODE_INFINITY;			
			}
		}
		
		return result; 
	}	
	
	private Size getCurrentBestPictureSize() {
		// Effects that need processing use the smaller effect size. Plain photos use the full
		// plain size.
		return NativeLib.currentEffectNeedsProcessing(mActivity.getAppInstanceId()) ? mBestEffectPictureSize : mBestPlainPictureSize;
	}

	public void onTapToFocus(float touchX, float touchY, float sensorX, float sensorY) {
		try {
			if ((mCamera != null) && !mTakingPicture && (mFocusMode == Constants.FOCUS_MODE_TAP)) {						

				Parameters parameters = mCamera.getParameters();
				List<String> modes = parameters.getSupportedFocusModes();
				
				int areaCount = parameters.getMaxNumFocusAreas(); 
				if ((areaCount > 0) && (modes != null) && modes.contains(Parameters.FOCUS_MODE_AUTO)) {
					// Small focus area next to the touched sensor position, in camera coordinates (-1000..1000)
					int focusAreaSize = 10;
					// The weight of 1000 is the top of the focus-area weight range. With only one
					// area, it takes all the focusing weight.
					Camera.Area area = new Camera.Area(new Rect(), 1000);				
					// The tapped sensor position (0..1 on each axis) is mapped to the camera's
					// focus coordinates (-1000..1000) and then moved back by focusAreaSize. For
					// example, sensorX 0.75 gives 500, so left = 490 and right = 500. The Y axis
					// is inverted: sensorY 0.25 gives 500, so top = 490.
					area.rect.left = Math.max(((int) ((2000f * sensorX) - 1000f)) - focusAreaSize, -1000);
					area.rect.top = Math.max(((int) (1000f - (2000f * sensorY))) - focusAreaSize, -1000);
					// Right and bottom come from the already clamped left and top, so the
					// rectangle stays inside -1000..1000 and is at most 10 units wide.
					area.rect.right = Math.min(area.rect.left + focusAreaSize, 1000);
					area.rect.bottom = Math.min(area.rect.top + focusAreaSize, 1000);
					
					ArrayList<Area> areas = new ArrayList<Camera.Area>();
					areas.add(area);
									
					Log.logi(this, "Tap to focus, Sensor Coords: " + sensorX + ", " + sensorY + ", Focus area: " + area.rect.centerX() + ", " + area.rect.centerY());
	
					parameters.setFocusAreas(areas);			
					parameters.setFocusMode(Parameters.FOCUS_MODE_AUTO);				
					mCamera.setParameters(parameters);
		        	
					autoFocusOnPosition(touchX, touchY);					
				}
			}	
		} catch (Exception ex) {
			Log.exceptionMessage(ex);
		} 
	}
	
	private void autoFocusOnPosition(final float focusRegionX, final float focusRegionY) {
		
		setFocusUi(focusRegionX, focusRegionY, Constants.AUTOFOCUS_STATE_MOVING);
		
		// Clear touch focus failure change timer
		mFocusHandler.removeCallbacksAndMessages(null);
			
		try {
			mCamera.autoFocus(new Camera.AutoFocusCallback() {
		        @Override
		        public void onAutoFocus(boolean success, Camera camera) {
		        	Log.logi(this, "Focus on pos result: " + success);
		            
		        	if (success) {		        		
		    			setFocusUi(Constants.AUTOFOCUS_STATE_SUCCESS);			
		        		
		    		}
		        	else {
		        		// Set focus ring state
		    			setFocusUi(Constants.AUTOFOCUS_STATE_FAILURE);			
		    		}	
		        	
		        	// The focus ring stays on its result for 500 ms before returning to the
		        	// centre.
		        	cancelFocusUi(500);
		        }
		    });
		} catch (Exception ex) {
			Log.exceptionMessage(ex);
		}
	}
	
	public static String getAndroidFlashMode(int nativeMode) {
		String flashMode;
		
		switch (nativeMode) {
		case Constants.FLASH_MODE_OFF:			
			flashMode = Camera.Parameters.FLASH_MODE_OFF;
			break;
		case Constants.FLASH_MODE_ON:
			flashMode = Camera.Parameters.FLASH_MODE_ON;
			break;
		case Constants.FLASH_MODE_AUTO:			
			flashMode = Camera.Parameters.FLASH_MODE_AUTO;
			break;
		case Constants.FLASH_MODE_TORCH:			
			flashMode = Camera.Parameters.FLASH_MODE_TORCH;
			break;
		case Constants.FLASH_MODE_RED_EYE:			
			flashMode = Camera.Parameters.FLASH_MODE_RED_EYE;
			break;
		default:
			flashMode = Camera.Parameters.FLASH_MODE_OFF;
			break;
		}
		
		return flashMode;
	}
	
	public String sizeToString(Size size) {
		String value;
		
		if (size != null) {
			value = Integer.toString(size.width) + "x" + Integer.toString(size.height) + 
					" (" + String.format("%.3f", getAspect(size)) + ")";			
		} else {
			value = "null";
		}
		
		return value;
	}
	
	/**
	 * Sets the X and Y point where the focus animation appears and
	 * the status
	 */
	public void setFocusUi(float focusRegionX, float focusRegionY, int status) {
		mActivity.addMessage(new MessageSetAutofocusAnimation(focusRegionX, focusRegionY, status));
	}
	
	/**
	 * Sets the ring state in the last position where it was placed
	 */
	public void setFocusUi(int status) {
		// A negative X is passed so the ring keeps its last position.
		mActivity.addMessage(new MessageSetAutofocusAnimation(-1f, 1f, status));
	}	

	public MainActivity getActivity() {
		return mActivity;
	}

	private static int extractParameters(Camera camera, Parameters params) {
		int appSupported = 0;
		
		int numberOfCameras = Camera.getNumberOfCameras();		
		List<String> flashModes = params.getSupportedFlashModes();
		
		/* Build app supported parameters */
		
		// Camera switch
		appSupported |= (numberOfCameras > 1) ? Constants.APP_FLAG_ENABLE_SWITCH_CAMERA : 0;
		
		// Flash
		appSupported |= ((flashModes != null) && (params.getFlashMode() != null) && (flashModes.size() > 1)) ? Constants.APP_FLAG_ENABLE_FLASH : 0;
		
		// White balance
		appSupported |= (params.getSupportedWhiteBalance() != null) ? Constants.APP_FLAG_ENABLE_WHITEBALANCE : 0;
		
		// ISO
		appSupported |= (!getIsoValues(camera).isEmpty()) ? Constants.APP_FLAG_ENABLE_ISO : 0;
		
		// Auto focus
		appSupported |= ((params.getSupportedFocusModes() != null) && (params.getSupportedFocusModes().contains(Parameters.FOCUS_MODE_AUTO))) ? Constants.APP_FLAG_ENABLE_FOCUS : 0;		
		
		// Exposure compensation
		appSupported |= isExposureCompensationSupported(camera) ? Constants.APP_FLAG_ENABLE_SETTING_EXPOSURE_COMPENSATION : 0;		
		
		return appSupported;
	}	
}
