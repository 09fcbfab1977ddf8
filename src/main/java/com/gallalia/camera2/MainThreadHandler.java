/*
 * Delivers work to the thread whose looper this handler is bound to. The send helpers may be
 * called from any thread and pack their data into a Message, and handleMessage unpacks it there,
 * by its what code, into a MainActivity callback.
 */
package com.gallalia.camera2;

import android.os.Handler;
import android.os.Message;

import com.gallalia.camera2.message.NativeMessage;

public class MainThreadHandler extends Handler
{
	public static final int NATIVE_MESSAGE = 1001;
	public static final int CAPTURE_DONE = 1002;
	public static final int QUIT_TIMEOUT = 1003;
	public static final int UNSUPPORTED_IMAGE = 1004;
	public static final int DECODE_THREAD_DONE = 1005;
	public static final int BEGIN_DELAYED_RECORDING = 1006;
	
	MainActivity mActivity;
	/**
	 * The no-argument Handler constructor binds to the creating thread's Looper, so build this on
	 * the thread that must run the callbacks.
	 */
	public MainThreadHandler(MainActivity activity)
	{
		mActivity = activity;
	}
	
	public void handleMessage(Message msg)
	{
		if (msg.what == NATIVE_MESSAGE)
		{
			((NativeMessage)msg.obj).process(mActivity);
		}
		
		if (msg.what == CAPTURE_DONE)
		{
			mActivity.onCaptureDone();
		}
		
		if (msg.what == UNSUPPORTED_IMAGE)
		{
			mActivity.onUnsupportedImage();
		}
		
		if (msg.what == DECODE_THREAD_DONE)
		{
			mActivity.onMediaLoaded((byte[])msg.obj, msg.arg1);
		}
		
		if (msg.what == BEGIN_DELAYED_RECORDING)
		{
			mActivity.beginDelayedRecording();
		}
	}
	
	public void sendNativeMessage(NativeMessage msg)
	{
		Message m = new Message();
		m.what = NATIVE_MESSAGE;
		m.obj = msg;
		this.sendMessage(m);
	}
	
	public void onDecodeThreadDone(byte[] pixels, int mediaType)
	{
		Message msg = new Message();
		msg.what = DECODE_THREAD_DONE;
		msg.obj = pixels;
		msg.arg1 = mediaType;
		this.sendMessage(msg);
	}
}
