/*
 * Captures mono 16-bit PCM from the camcorder microphone on a background thread and passes one
 * block at a time to NativeLib through a flag handshake. run fills the buffer only while mReady is
 * false, then sets it; send, called from another thread, forwards the block and clears the flag.
 * requestStop ends the loop, and the recorder is then released.
 */
package com.gallalia.camera2;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

// mono 44100, 16bit
class ReadThread extends Thread {
    static final int SAMPLE_RATE = 44100;
    static final int CHANNELS = AudioFormat.CHANNEL_IN_MONO;
    static final int BITS = AudioFormat.ENCODING_PCM_16BIT;
    static final int BUFFER_SIZE = 2 * SAMPLE_RATE;// bytes for 1 second of audio

    volatile boolean mRun;
    volatile short[] mTempBuffer;
    volatile boolean mReady;
    volatile int mSamplesRead;
    volatile int mAppInstanceId;
    volatile int mSendSize;

    public ReadThread(int audioSamplerate, int appInstanceId) {
        mRun = true;
        mReady = false;
        mSamplesRead = 0;
        // Block length in samples falls as the given rate rises; at 44100 it is 90316800 / 44100 =
        // 2048.
        mSendSize = 90316800 / audioSamplerate;
        mTempBuffer = new short[mSendSize];
        mAppInstanceId = appInstanceId;
    }
    @Override
    public void run() {
        // At least one second of audio (88200 bytes), raised to the platform minimum if that is
        // larger.
        int bufferSize = Math.max(BUFFER_SIZE, AudioRecord.getMinBufferSize(SAMPLE_RATE, CHANNELS, BITS));
        AudioRecord audioRecord = new AudioRecord(MediaRecorder.AudioSource.CAMCORDER, SAMPLE_RATE, CHANNELS, BITS, bufferSize);

        // If the recorder fails to initialize, the thread ends at once and mReady stays false, so
        // send forwards nothing.
        if(audioRecord.getState() == AudioRecord.STATE_INITIALIZED) {

            audioRecord.startRecording();

            while(mRun) {
                if(!mReady) {
                    // send passes on the count returned here, not mSendSize.
                    mSamplesRead = audioRecord.read(mTempBuffer, 0, mSendSize);

                    mReady = true;

                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }

            audioRecord.release();
        }
    }
    public void send()
    {
        if(mReady) {
            NativeLib.addAudioSamples(mAppInstanceId, mTempBuffer, mSamplesRead,SAMPLE_RATE);
            // Clearing the flag only after the native call keeps run from overwriting mTempBuffer
            // before the samples are handed over.
            mReady = false;
        }
    }
    public boolean isReady()
    {
        return mReady;
    }
    public void requestStop() {
        mRun = false;
    }
}
