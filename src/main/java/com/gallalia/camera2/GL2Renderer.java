/*
 * Drives the OpenGL view for the native engine. Each onDrawFrame call advances a state machine by
 * one step: loading textures, string textures and shaders, then native init, then viewport setup,
 * then rendering every frame. The camera side hands in preview frames through a concurrent queue
 * and a still JPEG through an atomic reference, and render passes at most one of each to NativeLib
 * per frame before drawing. The surface callbacks move the state back so that a new surface goes
 * through setup again. In debug builds, edited shader and PNG files in watched folders are pushed
 * to the engine while running.
 */
package com.gallalia.camera2;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.os.Environment;
import android.os.FileObserver;

import com.gallalia.camera2.camera.ImageData;
import com.gallalia.camera2.resources.FileWatcher;
import com.gallalia.camera2.resources.FileWatcherCallback;
import com.gallalia.camera2.resources.Shader;
import com.gallalia.camera2.resources.StringTexture;
import com.gallalia.camera2.resources.Texture;
import com.torsato.shared.util.Log;
import com.torsato.shared.util.PerfTimer;
import com.torsato.shared.util.Util;

import java.io.File;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.atomic.AtomicReference;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GL2Renderer implements GLSurfaceView.Renderer {
    public static final int RECORDING_STATE_IDLE = 0;
    public static final int RECORDING_STATE_ENCODING = 2;
    public static final int RECORDING_STATE_END = 3;
    
    private GLSurfaceView mView = null;
    private Resources mResources = null;
    private AudioRenderer mAudioRenderer = new AudioRenderer();
    
    /**
     * setPreviewData fills this queue, and render drains one frame per call. setJpegImageData
     * clears it so that stale previews do not follow a still.
     */
    private ConcurrentLinkedQueue<ImageData> mPreviewImageDataQueue = new ConcurrentLinkedQueue<ImageData>();
    /**
     * Holds at most one pending still. render takes it with getAndSet, so each JPEG reaches the
     * engine once.
     */
    private AtomicReference<ImageData> mJpegImage = new AtomicReference<ImageData>();

    private Texture[] mTextures = null;
    private FileWatcher mShaderChangesWatcher = null;
    private FileWatcher mTextureChangesWatcher = null;
    private int mWidth;
    private int mHeight;
    
    private StringTexture[] mStringTextures = null; 
    private Shader[] mShaders = null;
    
    /**
     * The run order is START(0), INIT_RESOURCES(2), INIT(1), INIT_VIEWPORT(4), INIT_EFFECT(5),
     * RENDER(6), so numeric order differs from run order. The > checks in the surface callbacks
     * compare the values, not the sequence.
     */
    public static final int STATE_START = 0;
    public static final int STATE_INIT = 1;
    public static final int STATE_INIT_RESOURCES = 2;
    public static final int STATE_INIT_VIEWPORT = 4;
    public static final int STATE_INIT_EFFECT = 5;
    public static final int STATE_RENDER = 6;
    /**
     * Static counters persist across renderer instances and new surfaces, so the loading loops
     * resume from the stored index rather than from zero.
     */
    static private int mLoadedTextures = 0;
	static private int mLoadedStringTextures = 0;
	static private int mLoadedShaders = 0;
    private int mState = STATE_START;
    
    
    private boolean mTakePicture = false;
    private double mLastTime = 0;
    /**
     * Loading progress from 0 to 100. isLoaded is true only at 100, which the effect state sets.
     */
    private int mProgress;
    
    private MainActivity mActivity;
    private boolean mSaveOriginals = false;
    
    public GL2Renderer(GLSurfaceView view, Resources resources) {
        mView = view;
        mResources = resources;
        mProgress = 0;
                
        // The view's context must be a MainActivity; any other context throws ClassCastException
        // here.
        mActivity = (MainActivity)mView.getContext();
        
        // Debug builds reload shaders and textures edited in these folders while running.
        if (BuildConfig.DEBUG) {
            String folder = Environment.getExternalStorageDirectory() + "/" + Definitions.CAMERA2_FILENAME;
            mShaderChangesWatcher = watchFolder(folder + "/shaders", new ShaderChangedCallback());
            mTextureChangesWatcher = watchFolder(folder + "/textures", new TextureChangedCallback());
        }
    }
    
    private static FileWatcher watchFolder(String path, FileWatcherCallback callback) {
        // Creates the folder first so that the watcher has an existing path to observe.
        new File(path).mkdirs();
        FileWatcher watcher = new FileWatcher(path, callback);
        watcher.startWatching();
        return watcher;
    }
    
    /**
     * Strips only the last extension: "blur.frag.glsl" gives "blur.frag", and "noise" stays
     * "noise".
     */
    private static String getNameWithoutExtension(String path) {
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? name : name.substring(0, dot);
    }
    
    /**
     * A file counts as written on CLOSE_WRITE, or on MODIFY, the only write event some observers
     * report.
     */
    private static class ShaderChangedCallback extends FileWatcherCallback {
        @Override
        public void run() {
            if (isFileChanged() || (getEvent() & FileObserver.MODIFY) != 0) {
                String path = getPath();
                // Sends the name without extension, the same form as the resource entry names that
                // initShader registers, together with the file text and a type inferred from the
                // file name.
                NativeLib.updateShader(getNameWithoutExtension(path), Util.loadFileCString(path), Shader.inferTypeFromFilename(path));
            }
        }
    }
    
    private static class TextureChangedCallback extends FileWatcherCallback {
        @Override
        public void run() {
            if ((isFileChanged() || (getEvent() & FileObserver.MODIFY) != 0) && getPath().endsWith(".png")) {
                // Null while the file is still being written.
                Bitmap bitmap = BitmapFactory.decodeFile(getPath());
                if (bitmap != null) {
                    // getPixels writes one ARGB int per pixel, row after row, with a stride equal
                    // to the width.
                    int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
                    bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
                    NativeLib.updateTexture(getNameWithoutExtension(getPath()), pixels, bitmap.getWidth(), bitmap.getHeight(), 0, 0);
                }
            }
        }
    }

    /**
     * Skips resource loading, native init and viewport setup. Progress reads 0 until the next
     * frame, where the effect state sets it back to 100.
     */
    public void reset() {
    	mProgress = 0;
    	mState = STATE_INIT_EFFECT; 
    }
                
    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    	mProgress = 0;
                    	
    	// A new GL context restarts setup from loading; a renderer still at START is left as it
    	// is.
    	if (mState > STATE_START) {
    		mState = STATE_START;
    	}
    }
    
    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        mWidth = width;
        mHeight = height;

        // Only a renderer past viewport setup is moved back. One that has not reached that step
        // yet picks up the new size when it gets there.
        if (mState > STATE_INIT_VIEWPORT) {
        	mState = STATE_INIT_VIEWPORT;
        }    
    }
    
    @Override
    public void onDrawFrame(GL10 gl) {  
    	PackageInfo pinfo;
    	int appInstanceId = mActivity.getAppInstanceId();
    	
    	// Each call handles one state and breaks, so setup spreads over several frames;
    	// INIT_EFFECT may also render within the same call.
    	switch (mState) {
    		case STATE_START: {
		    	mState = STATE_INIT_RESOURCES;
    		}
    		break;    	   		
    		
    		case STATE_INIT: {
    			
		    	try {
					// The package's lastUpdateTime is passed as a string with the cache folder
					// path. If the lookup fails it is only logged, and native init below still
					// runs.
					pinfo = mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0);
					
			    	NativeLib.setCacheData(appInstanceId, mActivity.getCacheDir().toString(), String.valueOf(pinfo.lastUpdateTime));
				} catch (PackageManager.NameNotFoundException e) {
					Log.exceptionMessage(e);
				}
		    	
		    	NativeLib.init(appInstanceId, Build.DEVICE, 
		    			mActivity.getFilesDir().getAbsolutePath(), 
		    			MediaUtil.getPictureFolder(),
		    			MediaUtil.getVideoFolder());	    	    			    	
		    	
		    	mState = STATE_INIT_VIEWPORT;
    		}
    		break;    		
    		
		    case STATE_INIT_RESOURCES: {
		    	PerfTimer.start();
		        // setTextures and setShaders must have been called before the first frame; the
		        // arrays are read here and set to null afterwards.
		        while (mTextures != null && mLoadedTextures < mTextures.length){
		        	initTexture(appInstanceId, mLoadedTextures);
		        	mLoadedTextures++;
		        }  	
		    	PerfTimer.end("Textures loaded");
		    	
		    	PerfTimer.start();
		    	while (mStringTextures != null && mLoadedStringTextures < mStringTextures.length){
		        	initStringTexture(appInstanceId, mLoadedStringTextures);
		        	mLoadedStringTextures++;
		        }
		    	PerfTimer.end("String textures loaded");	
		    	
		    	PerfTimer.start();
		        while (mShaders != null && mLoadedShaders < mShaders.length){
		        	initShader(appInstanceId, mLoadedShaders);
		        	mLoadedShaders++;
		        }
		    	PerfTimer.end("Shaders loaded");
		    		    	
		    	// Dropped once loaded; a later pass through this state, e.g. on a recreated surface,
		    	// finds them null and loads nothing again.
		    	mTextures = null;
		    	mStringTextures = null;
		    	mShaders = null;
		    	
		    	mState = STATE_INIT;		    	
		    }
		    break;
		    
		    case STATE_INIT_VIEWPORT: {
		    	// Stays in this state, frame after frame, until onSurfaceChanged has stored a
		    	// positive width.
		    	if (mWidth > 0) {
		    		NativeLib.initViewport(appInstanceId, mWidth, mHeight, mActivity.getOrientation());
		    		mState = STATE_INIT_EFFECT;
		    	}
		    }
		    break;

		    case STATE_INIT_EFFECT: { //Wait for the first image!!		    	
		    	// Reaching this state ends loading, so progress jumps to 100 whatever the 0 to 30
		    	// values from the loaders were.
		    	setProgress(100);
		    	
		    	mState = STATE_RENDER;
		    	mView.setRenderMode(GLSurfaceView.RENDERMODE_CONTINUOUSLY);
		    	// Starts the clock here so that the first delta excludes setup time.
		    	mLastTime = getCurrentTime();
		    	
		    	// Draws at once only if an image is already waiting; otherwise the first render
		    	// comes on the next frame.
		    	if (mPreviewImageDataQueue.size() > 0 || mJpegImage.get() != null) {
		    		render();
		    	}
		    }
		    break;
    		
    		default: {
    			// Covers STATE_RENDER.
    			render();
    		}
    		break;
    	}
   }
 
    
    public boolean isTakingPicture() {
    	return mTakePicture;
    }
    
    public void setPreviewData(ImageData previewFrame) {
    	// A new preview frame drops any still that has not been consumed yet.
    	mJpegImage.set(null);
    	mPreviewImageDataQueue.add(previewFrame);
    	
    	mView.requestRender();

    }
    
    public void setJpegImageData(ImageData imagedata) {
    	// Queued previews are dropped so that the still is the next image the engine receives.
    	// Passing null clears both and requests no frame.
    	mPreviewImageDataQueue.clear();
    	mJpegImage.set(imagedata);
    	
    	if (imagedata != null) {
    		mView.requestRender();
    	}
    }
    
    public void takePicture() {
    	mTakePicture = true;
    	mView.requestRender();
    }
    
    public int getProgress() {
    	return mProgress;  	
    }
    
    public boolean isLoaded() {
    	return mProgress >= 100;
    }
    
    public void setProgress(int progress) {
    	mProgress = progress;
    }
    
    private double getCurrentTime() {
    	// Converts to seconds: a nanoTime difference of 16,666,667 gives about 0.0167.
    	return System.nanoTime() * 0.000000001;
    }

	private void render() {
		float deltaTime;
		
		//Receive messages from main thread
		mActivity.processMessages();
    	
    	// The debug watchers are polled once per rendered frame, so file edits take effect between
    	// frames.
    	if (mShaderChangesWatcher != null) {
    		mShaderChangesWatcher.checkChanges();
    	}
    	
    	if (mTextureChangesWatcher != null) {
    		mTextureChangesWatcher.checkChanges();
    	}


    	//Update the timer
    	double currentTime = getCurrentTime();
    	// Caps the step at 0.15 s so a stall does not jump the engine forward. A 2 s pause yields
    	// 0.15, while a normal 0.033 s frame passes unchanged.
    	deltaTime = (float)Math.min(currentTime - mLastTime, 0.15f);    	        
        NativeLib.update(mActivity.getAppInstanceId(), deltaTime);
    	mLastTime = currentTime;
    	
    	mActivity.onRenderFrame();
    	
    	//Take a picture request from the user? Notify the engine
    	boolean takePicture = isTakingPicture();
	
		int appInstanceId = mActivity.getAppInstanceId();
    	// Takes one frame per render. Frames that arrive faster than this stay queued for later
    	// frames.
    	ImageData previewFrame = mPreviewImageDataQueue.poll();
    	if (previewFrame != null) {
       		NativeLib.setYuv420Image(appInstanceId, 
       				previewFrame.getBuffer(), previewFrame.getWidth(), previewFrame.getHeight(), 
       				previewFrame.getDisplayRotation(), previewFrame.getCaptureRotation(), previewFrame.getCropFactor(),
       				previewFrame.getTimestamp(), previewFrame.getFlags());
       		
       		// The buffer goes back to the activity only after setYuv420Image has returned.
       		mActivity.recyclePreviewBuffer(previewFrame.getBuffer());
    	}
    	
    	// The pending JPEG is taken in one step, so one that the camera thread sets meanwhile
    	// waits for the next frame.
    	ImageData jpegImage = mJpegImage.getAndSet(null);
    	
    	//Capture this frame only if the user requested it and no jpeg is pending to be processed
    	takePicture = takePicture && jpegImage == null;
    	
    	if (jpegImage != null) {    		
    		// Remembered from the latest still, so a later capture with no new still keeps this
    		// setting.
    		mSaveOriginals = (jpegImage.getFlags() & Constants.IMAGE_FLAG_SAVE_ORIGINAL) != 0;
    		
    		// On false, the activity is told the image is unsupported. A still was present either
    		// way, so this frame does not capture.
    		if (!NativeLib.setJpegImage(appInstanceId, jpegImage.getBuffer(), jpegImage.getDisplayRotation(), jpegImage.getCaptureRotation(), jpegImage.getFlags())) {
    			mActivity.sendUnsupportedImageMessage();    				
    		}
    	} 
    	
    	if (takePicture) {         		
    		String picturePath = mActivity.getPicturePath();
    		String originalsPath = "";      		
    		
    		if (mSaveOriginals) {
    			originalsPath = mActivity.getOriginalPictureFolder() + MediaUtil.getPictureName(mActivity);
    		}
    		   
    		NativeLib.capture(appInstanceId, picturePath, originalsPath, Definitions.DEFAULT_JPEG_QUALITY);
    		// Restarts the clock so that the next delta excludes the time spent in capture.
    		mLastTime = getCurrentTime();
       	}
    	
    	if (mAudioRenderer.isRunning()) {
    		mAudioRenderer.update();
    	}
		
        NativeLib.render(appInstanceId);
        
        // Cleared only after the captured frame has rendered. A request deferred by a pending
        // still keeps mTakePicture set and is retried on the next frame.
        if (takePicture) {
        	mTakePicture = false;

        	mActivity.sendCaptureDoneMessage();
        }
	}
	     
    
    
    /**
     * Returns min below the range and max above it; for example, clamp(150, 0, 100) gives 100.
     */
    int clamp(int value, int min, int max){
        if (value < min){
            value = min;
        } else if (value > max){
            value = max;
        }
        
        return value;
    }
            
    private void initShader(int appInstanceId, int shaderPos) {
        byte[] data = mShaders[shaderPos].loadData(mResources);      

        NativeLib.addShader(appInstanceId, mResources.getResourceEntryName(mShaders[shaderPos].getId()), data , mShaders[shaderPos].getType());
    }
    
    private void initTexture(int appInstanceId, int texturePos) {
    	Texture texture = mTextures[texturePos];
    	
        byte[] image = texture.loadRaw(mResources);
        
        NativeLib.addPngTexture(appInstanceId, mResources.getResourceEntryName(texture.getId()), image,  
        		image.length, texture.getFormat(), texture.getWrapMode(), texture.getFilter());
    	
        // Progress spans 0 to 30 over the textures. With 10 textures, the fifth sets 5 * 30 / 10 =
        // 15. The string textures then run through their own 0 to 30.
        setProgress((texturePos + 1) * 30 / mTextures.length);
    }
    
    private void initStringTexture(int appInstanceId, int stringTexturePos) {        
        StringTexture stringTexture = mStringTextures[stringTexturePos];
        
        Bitmap bitmap = stringTexture.createBitmap(mResources);
               
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()]; //If luminance is true pixel size is 1 so we are wasting space!! But is used only when loading
        
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        
        // Luminance string textures are stored with luminance and alpha channels only; the others
        // keep full RGBA.
        int internalFormat = stringTexture.isLuminance() ? Texture.FORMAT_LUMINANCE_ALPHA : Texture.FORMAT_RGBA;
        
        NativeLib.addTexture(appInstanceId, mResources.getResourceEntryName(stringTexture.getId()), pixels, 
        		bitmap.getWidth(), bitmap.getHeight(), Texture.FORMAT_BGRA , internalFormat, Texture.WRAP_CLAMP_TO_EDGE, Texture.FILTER_LINEAR);
        setProgress((stringTexturePos + 1) * 30 / mStringTextures.length);
    }
    
    /**
     * Both arrays are read in the resource-loading state of onDrawFrame, which then sets these
     * fields to null.
     */
    public void setTextures(Texture[] textures, StringTexture[] stringTextures) {
    	mTextures = textures;
    	mStringTextures = stringTextures;
    }
    
    public void setShaders(Shader[] shaders) {
    	mShaders = shaders;
    }
    
    /**
     * render calls the audio thread's update once per frame while it runs.
     */
    public void beginRecording(int sampleRate) {
    	mAudioRenderer.start(sampleRate, mActivity.getAppInstanceId());
    }
    
    /**
     * Does nothing when no recording is running.
     */
    public void endRecording() {
    	if (mAudioRenderer.isRunning()) {
    		mAudioRenderer.end();
    	}
    }
}
