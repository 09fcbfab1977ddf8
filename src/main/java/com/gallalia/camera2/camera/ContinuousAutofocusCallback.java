/*
 * Shows an autofocus indicator while the camera's continuous autofocus is moving, then a success
 * state that is cancelled shortly after the movement stops. shouldBeInstalled accepts only the
 * continuous-picture and continuous-video focus modes. install attaches a new callback on API 16
 * and above, and logs any exception instead of throwing it. One flag links the start and stop
 * events, so the success-and-cancel step runs only after a moving indicator was shown.
 */
package com.gallalia.camera2.camera;

import android.annotation.TargetApi;
import android.hardware.Camera;
import android.os.Build;

import com.gallalia.camera2.Constants;
import com.gallalia.camera2.NativeLib;
import com.torsato.shared.util.Log;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class ContinuousAutofocusCallback implements Camera.AutoFocusMoveCallback {
    final CameraManager mCameraManager;
    boolean mShowingAutofocus;

    private ContinuousAutofocusCallback (CameraManager cameraManager) {
        mCameraManager = cameraManager;
        mShowingAutofocus = false;
    }

    /**
     * focusMode must not be null, because equals is called on it.
     */
    static boolean shouldBeInstalled(String focusMode) {
        return (focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE) ||
                focusMode.equals(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO));
    }

    static void install(Camera camera, CameraManager cameraManager) {
        try { // Just in case...
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ContinuousAutofocusCallback callback = new ContinuousAutofocusCallback(cameraManager);
                camera.setAutoFocusMoveCallback(callback);
            }
        } catch (Exception e) {
            Log.logi("Exception installing autofocus callback");
            Log.exceptionMessage(e);
        }
    }

    @Override
    public void onAutoFocusMoving(boolean start, Camera camera) {
        // While the current native effect needs processing, a start event shows nothing and leaves
        // the flag false.
        if (start && !NativeLib.currentEffectNeedsProcessing(mCameraManager.getActivity().getAppInstanceId())) {
            mShowingAutofocus = true;
            // Continuous focus reports no touch point, so the indicator is always placed at the
            // same fixed point, 0.5 by 0.5.
            mCameraManager.setFocusUi(.5F, .5F, Constants.AUTOFOCUS_STATE_MOVING);
        } else {
            // A stop event only acts when an indicator is showing; a stop with nothing shown, or a
            // repeated start, changes nothing.
            if (mShowingAutofocus && !start) {
                mCameraManager.setFocusUi(Constants.AUTOFOCUS_STATE_SUCCESS);
                mCameraManager.cancelFocusUi(500);
                mShowingAutofocus = false;
            }
        }
    }
}
