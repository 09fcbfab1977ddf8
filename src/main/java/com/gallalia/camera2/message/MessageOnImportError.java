/*
 * Forwards the name of an import that failed to the native instance.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;

public class MessageOnImportError extends Message {
    String mName;

    public MessageOnImportError(String name) {
        mName = name;
    }

    public void process(int instanceId) {
        NativeLib.onImportError(instanceId, mName);
    }
}
