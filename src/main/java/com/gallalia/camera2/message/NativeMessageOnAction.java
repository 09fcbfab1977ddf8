/*
 * Message carrying one action id; process runs the MainActivity method mapped to that id through
 * an if-else chain. The ids are public so other code can build these messages with them. Because
 * the values are distinct, at most one method runs per message. Ids without a branch, including 12
 * and 17, fall through and do nothing. The quit id calls finish on the activity directly rather
 * than a dedicated handler.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.MainActivity;

public class NativeMessageOnAction extends NativeMessage {
    public static final int ACTION_SHUTTER = 0;
    public static final int ACTION_SWITCH_CAMERA = 1;
    public static final int ACTION_BEGIN_RECORDING = 2;
    public static final int ACTION_END_RECORDING = 3;
    public static final int ACTION_OPEN_GALLERY = 4;
    public static final int ACTION_IMPORT = 5;
    public static final int ACTION_QUIT = 6;
    public static final int ACTION_START_PREVIEW = 7;
    public static final int ACTION_SAVE = 8;
    public static final int ACTION_PLAIN_VIDEO_MODE = 9;
    public static final int ACTION_ABOUT = 10;
    public static final int ACTION_ON_EFFECT_CHANGED = 11;
    public static final int ACTION_RESET_SETTINGS = 12;
    public static final int ACTION_ON_MODE_CHANGED = 13;
    public static final int ACTION_SELECT_PICTURE_FOLDER = 14;
    public static final int ACTION_SELECT_VIDEO_FOLDER = 15;
    public static final int ACTION_STOP_PREVIEW = 16;
    public static final int ACTION_EXPORT_ALL = 17;
    public static final int ACTION_PHOTO_TIMER_EXPIRING = 18;

    private int mActionId;

    public NativeMessageOnAction(int actionId) {
        mActionId = actionId;
    }

    @Override
    public void process(MainActivity activity) {
        // Each branch compares against a distinct constant, so the order of the chain does not
        // change which method is chosen.
        if(mActionId == ACTION_SHUTTER)
            activity.takePicture();
        else if(mActionId == ACTION_SWITCH_CAMERA)
            activity.cycleCamera();
        else if(mActionId == ACTION_BEGIN_RECORDING)
            activity.beginRecording();
        else if(mActionId == ACTION_END_RECORDING)
            activity.endRecording();
        else if(mActionId == ACTION_OPEN_GALLERY)
            activity.openGallery();
        else if(mActionId == ACTION_IMPORT)
            activity.onActionImport();
        else if(mActionId == ACTION_QUIT)
            activity.finish();
        else if(mActionId == ACTION_START_PREVIEW)
            activity.startPreview();
        else if(mActionId == ACTION_SAVE)
            activity.onActionSave();
        else if(mActionId == ACTION_PLAIN_VIDEO_MODE)
            activity.onPlainVideoMode();
        else if(mActionId == ACTION_ABOUT)
            activity.onAbout();
        else if(mActionId == ACTION_ON_EFFECT_CHANGED)
            activity.onEffectChanged();
        else if(mActionId == ACTION_ON_MODE_CHANGED)
            activity.onModeChanged();
        else if(mActionId == ACTION_SELECT_PICTURE_FOLDER)
            activity.onSelectPictureFolder();
        else if(mActionId == ACTION_SELECT_VIDEO_FOLDER)
            activity.onSelectVideoFolder();
        else if(mActionId == ACTION_STOP_PREVIEW)
            activity.stopPreview();
        else if(mActionId == ACTION_PHOTO_TIMER_EXPIRING)
            activity.onPhotoTimerExpiring();
    }
}
