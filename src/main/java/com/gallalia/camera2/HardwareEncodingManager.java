/*
 * Owns one HardwareEncoder, created with the manager, and forwards each call to it. Video and
 * audio frames arrive as byte arrays with timestamps.
 */
package com.gallalia.camera2;

import com.torsato.shared.util.HardwareEncoder;

public class HardwareEncodingManager {
    String mOutputFolder = null;
    HardwareEncoder mHardwareEncoder = null;

    public HardwareEncodingManager() {
        mHardwareEncoder = new HardwareEncoder();
    }

    /**
     * Arguments go straight to the encoder with no checks or unit conversion here.
     */
    public void begin(String path, int width, int height, int videoBitRate, int sampleRate, int audioBitRate) {
        mHardwareEncoder.begin(path, width, height, videoBitRate, sampleRate, audioBitRate);
    }

    public boolean isSemiPlanarColorFormat() {
        return mHardwareEncoder.isSemiPlanarColorFormat();
    }

    public void addVideoFrame(byte[] data, long pts) {
        mHardwareEncoder.addVideoFrame(data, pts);
    }

    public void addAudioFrame(byte[] data, long pts) {
        mHardwareEncoder.addAudioFrame(data, pts);
    }

    public void end() {
        mHardwareEncoder.end();
    }
}
