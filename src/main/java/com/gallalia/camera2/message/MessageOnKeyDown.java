/*
 * Forwards a key press, given as one of the KEY_CODE values below, to the native instance; the
 * constant values are what the native side receives.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;

public class MessageOnKeyDown extends Message {
    /**
     * These are static fields that are not final, so they can be reassigned at runtime.
     */
    public static int KEY_CODE_ZOOM_IN = 0;
    public static int KEY_CODE_ZOOM_OUT = 1;
    public static int KEY_CODE_SHUTTER = 2;
    public static int KEY_CODE_BACK = 3;
    public static int KEY_CODE_MENU = 4;

    private int mKeyCode = 0;

    public MessageOnKeyDown(int keyCode) {
        mKeyCode = keyCode;
    }

    public int getKeyCode() { return mKeyCode; }

    public void process(final int instanceId) {
        NativeLib.onKeyDown(instanceId, mKeyCode);
    }
}
