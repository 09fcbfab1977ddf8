/*
 * Logs the event and tells the native instance that the video file has ended.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;
import com.torsato.shared.util.Log;

public class MessageOnEndOfVideoFile extends Message {
    public void process(int instanceId) {
        Log.logi("End of video file message");
        NativeLib.onEndOfVideoFile(instanceId);
    }
}
