/*
 * Starts a native recording to a file and then sets up audio, choosing the encoder settings from
 * the path's ending. The native begin call runs first. Then the renderer either starts microphone
 * capture, or, without a microphone, the native side is told directly that the audio recorder is
 * ready. Each of the two steps is timed.
 */
package com.gallalia.camera2.message;

import com.gallalia.camera2.GL2Renderer;
import com.gallalia.camera2.NativeLib;
import com.torsato.shared.util.PerfTimer;

public class MessageOnBeginRecording extends Message {
    private String mPath;
    private GL2Renderer mRenderer;
    private boolean mUseMicrophone;
    private int mForceSamplerate;
    private int mAudioChannels;
    private final int mVideoRotation;

    public MessageOnBeginRecording(GL2Renderer renderer, String path, boolean useMicrophone, int forceSamplerate, int audioChannels, int videoRotation) {
        super();

        mPath = path;
        mRenderer = renderer;
        mUseMicrophone = useMicrophone;
        mForceSamplerate = forceSamplerate;
        mAudioChannels = audioChannels;
        mVideoRotation = videoRotation;
    }

    public void process(int instanceId) {
        // A path ending in "webm" gets 4,000,000 video, 64,000 audio and 22050 Hz; any other path
        // gets 6,000,000, 128,000 and 44100. A mForceSamplerate other than -1 replaces the default
        // rate.
        int bitrate = (mPath.endsWith("webm")) ? 4000000 : 6000000;
        int audioBitrate = (mPath.endsWith("webm")) ? 64000 : 128000;
        int samplerate = (mForceSamplerate == -1) ?
                ((mPath.endsWith("webm")) ? 22050 : 44100) : mForceSamplerate;
        PerfTimer.start();
        NativeLib.beginRecording(
                instanceId,
                mPath,
                bitrate,
                samplerate,
                audioBitrate,
                mAudioChannels,
                mVideoRotation);
        PerfTimer.end("NativeLib.onBeginRecording end");

        PerfTimer.start();
        if (mUseMicrophone) {
            // The rate passed here is the same one given to the native recorder, so both sides
            // agree.
            mRenderer.beginRecording(samplerate);
        } else {
            NativeLib.onAudioRecorderInitialized(instanceId);
        }
        PerfTimer.end("Execution time for Renderer.onBeginRecording (Setting up the AudioRenderer)");
    }
}
