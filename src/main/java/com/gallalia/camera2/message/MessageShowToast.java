/*
 * Passes a toast name to the native instance to show.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;

public class MessageShowToast extends Message {
    String mName;

    public MessageShowToast(String name) {
        mName = name;
    }

    public void process(int instanceId) {
        NativeLib.showToast(instanceId, mName);
    }
}
