/*
 * Turns one action code, plus at most one int, float or string argument, into a call on the
 * activity. A constructor stores the code and, depending on its overload, one argument. Later,
 * process tests the code against the constant list in order and makes the matching call, passing
 * the argument where that action takes one. A code with no constant, such as 12 or anything above
 * 27, matches no branch, and process then does nothing.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.MainActivity;

public class NativeMessageAction extends NativeMessage {

    /**
     * Set by every constructor and read only in process.
     */
    private int mActionId = 0;
    /**
     * Only the field matching the constructor's overload is set. The others keep 0, 0f or null, so
     * an action that reads an argument it was not given gets that default.
     */
    private int mIntParam = 0;
    private float mFloatParam = 0f;
	private String mStringParam = null;

    /**
     * Action codes matched against mActionId; no constant has the value 12.
     */
    private final int ACTION_SHUTTER = 0;
    private final int ACTION_SWITCH_CAMERA = 1;
    private final int ACTION_BEGIN_RECORDING = 2;
    private final int ACTION_END_RECORDING = 3;
    private final int ACTION_OPEN_GALLERY = 4;
    private final int ACTION_IMPORT = 5;
    private final int ACTION_QUIT = 6;
    private final int ACTION_START_PREVIEW = 7;
    private final int ACTION_SAVE = 8;
    private final int ACTION_PLAIN_VIDEO_MODE = 9;
    private final int ACTION_ABOUT = 10;
    private final int ACTION_ON_EFFECT_CHANGED = 11;
    private final int ACTION_SELECT_PICTURE_FOLDER = 13;
    private final int ACTION_SELECT_VIDEO_FOLDER = 14;
    private final int ACTION_STOP_PREVIEW = 15;
    private final int ACTION_PHOTO_TIMER_EXPIRING = 16;
    private final int ACTION_OPEN_SONY_MODE_SELECTOR = 17;
    private final int ACTION_SEEK = 18;
    private final int ACTION_NEXT_FRAME = 19;
    private final int ACTION_PLAY_MEDIA = 20;
    private final int ACTION_REQUEST_THUMBNAIL = 21;
    private final int ACTION_SHARE_MEDIA = 22;
    private final int ACTION_ON_MEDIA_DELETED = 23;
    private final int ACTION_ON_ZOOM_CHANGED = 24;
    private final int ACTION_ON_EXPOSURE_COMPENSATION_CHANGED = 25;
    private final int ACTION_SHOW_BUY_APP_POPUP = 26;
    private final int ACTION_OPEN_CAMERA2_SHOP = 27;

    /**
     * Int overload; among the shown actions only ACTION_NEXT_FRAME reads mIntParam.
     */
    public NativeMessageAction(int actionId, int param) {
        mActionId = actionId;
        mIntParam = param;
    }

    /**
     * Float overload, read by the seek, zoom and exposure compensation actions.
     */
    public NativeMessageAction(int actionId, float param) {
        mActionId = actionId;
        mFloatParam = param;
    }

    /**
     * String overload, read by the play, thumbnail, share and media-deleted actions.
     */
    public NativeMessageAction(int actionId, String param) {
        mActionId = actionId;
        mStringParam = param;
    }

    /**
     * No-argument form; all three argument fields keep their defaults.
     */
    public NativeMessageAction(int actionId) {
        mActionId = actionId;
    }

    /**
     * Checks run top to bottom and the first equal constant wins. Every code is distinct, so at
     * most one activity method is called per message.
     */
    @Override
    public void process(MainActivity activity) {
        if( mActionId == ACTION_SHUTTER ) {
            activity.takePicture();
        } else if( mActionId == ACTION_SWITCH_CAMERA ) {
            activity.cycleCamera();
        } else if( mActionId == ACTION_BEGIN_RECORDING ) {
            activity.beginRecording();
        } else if( mActionId == ACTION_END_RECORDING ) {
            activity.endRecording();
        } else if( mActionId == ACTION_OPEN_GALLERY ) {
            activity.openGallery();
        } else if( mActionId == ACTION_IMPORT ) {
            activity.onActionImport();
        } else if( mActionId == ACTION_QUIT ) {
            activity.finish();
        } else if( mActionId == ACTION_START_PREVIEW ) {
            activity.startPreview();
        } else if( mActionId == ACTION_SAVE ) {
        	activity.onActionSave();
        } else if( mActionId == ACTION_PLAIN_VIDEO_MODE ) {
            activity.onPlainVideoMode();
        } else if( mActionId == ACTION_ABOUT ) {
            activity.onAbout();
        } else if( mActionId == ACTION_ON_EFFECT_CHANGED ) {
            activity.onEffectChanged();
        } else if( mActionId == ACTION_SELECT_PICTURE_FOLDER ) {
            activity.onSelectPictureFolder();
        } else if( mActionId == ACTION_SELECT_VIDEO_FOLDER ) {
            activity.onSelectVideoFolder();
        } else if( mActionId == ACTION_STOP_PREVIEW) {
        	activity.stopPreview();
        } else if( mActionId == ACTION_PHOTO_TIMER_EXPIRING) {
        	activity.onPhotoTimerExpiring();
        } else if( mActionId == ACTION_OPEN_SONY_MODE_SELECTOR) {
        	activity.openMediaSelector();
        } else if( mActionId == ACTION_SEEK) {
            // Receives 0f if the message was built with any overload other than the float one.
            activity.seek(mFloatParam);
        } else if( mActionId == ACTION_NEXT_FRAME) {
            // Non-zero means true: 1 or -1 both pass true, and only 0 passes false.
            activity.sendNextFrame(mIntParam != 0);
        } else if( mActionId == ACTION_PLAY_MEDIA) {
            activity.openVideo(mStringParam);
        } else if( mActionId == ACTION_REQUEST_THUMBNAIL) {
            activity.requestVideoThumbnail(mStringParam);
        } else if( mActionId == ACTION_SHARE_MEDIA) {
            activity.shareMedia(mStringParam);
        } else if( mActionId == ACTION_ON_MEDIA_DELETED) {
            activity.removeFile(mStringParam);
        } else if( mActionId == ACTION_ON_ZOOM_CHANGED) {
            activity.onZoomChanged(mFloatParam);
        } else if( mActionId == ACTION_ON_EXPOSURE_COMPENSATION_CHANGED) {
            activity.onExposureCompensationChanged(mFloatParam);
        } else if( mActionId == ACTION_SHOW_BUY_APP_POPUP) {
            activity.showBuyAppPopup();
        } else if( mActionId == ACTION_OPEN_CAMERA2_SHOP) {
            activity.openCamera2Shop();
        }

    }

}
