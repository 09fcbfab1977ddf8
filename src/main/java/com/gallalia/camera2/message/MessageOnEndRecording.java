/*
 * Ends a recording: the renderer's recording is stopped first, and then the native recording for
 * the given instance.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.GL2Renderer;
import com.gallalia.camera2.NativeLib;

public class MessageOnEndRecording extends Message {
    private GL2Renderer mRenderer;

    public MessageOnEndRecording(GL2Renderer renderer) {
        super();

        mRenderer = renderer;
    }

    public void process(int instanceId) {
        mRenderer.endRecording();
        NativeLib.endRecording(instanceId);
    }
}
