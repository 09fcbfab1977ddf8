/*
 * Owns at most one ReadThread: start creates and starts it, update calls its send, and end stops
 * it and drops it.
 */
package com.gallalia.camera2;

public class AudioRenderer {
	ReadThread mThread;
	
	public AudioRenderer() {
		
	}
	
	public boolean isRunning() {
		return mThread != null;
	}
	
	public void start(int audioSamplerate, int appInstanceId) {
		mThread = new ReadThread(audioSamplerate, appInstanceId);
		mThread.start();
	}

	public void end() {
		mThread.requestStop();
		mThread = null;
	}
	
	public void update() {
		mThread.send();
	}
}
