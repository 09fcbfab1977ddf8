/*
 * Holds a block of raw audio bytes and its sample rate, and passes both unchanged to the native
 * library for the given instance.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.NativeLib;

public class MessageAddAudioSamples extends Message {
    private byte[] mAudioSamples;
    private int mSamplerate;

    public MessageAddAudioSamples(byte[] samples, int samplerate) {
        mAudioSamples = samples;
        mSamplerate = samplerate;
    }

    public void process(int instanceId) {
        NativeLib.addAudioData(instanceId, mAudioSamples, mSamplerate);
    }
}
