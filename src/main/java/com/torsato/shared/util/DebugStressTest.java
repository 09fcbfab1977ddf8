/*
 * Feeds random touch events to a listener and randomly rotates an activity, as a stress test
 * driven through the Handler's message queue. The constructor schedules the first touch after 500
 * ms and the first rotation after 3 s, and holds a dim wake lock. Each handled message schedules
 * its successor, so both loops run until stop(). After stop(), the next message of either kind
 * restores the original orientation instead of rescheduling, which ends that loop.
 */
package com.torsato.shared.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import java.util.Random;

/**
 * Uses the default Handler constructor, so it must be created on a thread with a Looper; all
 * events are delivered on that thread.
 */
public class DebugStressTest extends Handler {
    private static final int MESSAGE_GENERATE_TOUCH = 0;
    private static final int MESSAGE_CHANGE_ORIENTATION = 1;

    private final View.OnTouchListener onTouchListener;
    private final View view;
    private final Random random;
    private final Activity activity;
    private final PowerManager.WakeLock wakeLock;

    private float width;
    private float height;
    private boolean isDown;
    private long downTime;

    private float lastX;
    private float lastY;
    /**
     * Set on a DOWN half of the time, so the next event is an UP at the same point, forming a tap.
     */
    private boolean doTap = false;

    private final int originalOrientationId;

    private boolean stopped = false;

    private static final int[] ORIENTATIONS = {ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
        ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE,
        ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
    };

    private int currentOrientationIndex = 0;

    public DebugStressTest(View.OnTouchListener onTouchListener, View view, Activity activity,
                           Context context, float width, float height) {
        this.onTouchListener = onTouchListener;
        this.view = view;
        this.activity = activity;
        this.width = width;
        this.height = height;
        isDown = false;
        random = new Random();
        // Fixed seed, so the random values repeat from run to run.
        random.setSeed(123456789);
        sendEmptyMessageDelayed(MESSAGE_GENERATE_TOUCH, 500);
        sendEmptyMessageDelayed(MESSAGE_CHANGE_ORIENTATION, 3000);

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        wakeLock =
            pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                           "DebugStressTest");
        wakeLock.acquire();

        originalOrientationId = activity.getRequestedOrientation();
    }

    public void setCanvasSize(float width, float height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public void handleMessage(Message msg) {

        if (stopped) {
            activity.setRequestedOrientation(originalOrientationId);
            return;
        }


        if (msg.what == MESSAGE_GENERATE_TOUCH) {
            float x = random.nextFloat() * width;
            float y = random.nextFloat() * height;
            // With the finger up, down is always true, so each gesture starts with DOWN; with the
            // finger down, a coin flip chooses MOVE or UP.
            boolean down = random.nextBoolean() || !isDown;

            if (doTap) {
                x = lastX;
                y = lastY;
                down = false;
                doTap = false;
            }

            long time = SystemClock.uptimeMillis();
            int action;
            if (down && !isDown) {
                action = MotionEvent.ACTION_DOWN;
                downTime = time;
                doTap = random.nextBoolean();
            } else if (isDown && !down) {
                action = MotionEvent.ACTION_UP;
            } else {
                action = MotionEvent.ACTION_MOVE;
            }

            MotionEvent ev = MotionEvent.obtain(downTime, time, action, x, y, 0);

            onTouchListener.onTouch(view, ev);
            ev.recycle();

            // The next touch follows after 0 to 15 ms.
            long delta = random.nextLong() & 0xf;
            sendEmptyMessageDelayed(MESSAGE_GENERATE_TOUCH, delta);
            isDown = down;
            lastX = x;
            lastY = y;

        } else if (msg.what == MESSAGE_CHANGE_ORIENTATION) {
            activity.setRequestedOrientation(ORIENTATIONS[currentOrientationIndex]);
            // Advances 0 to 2 positions, wrapping around: index 3 plus 2 gives 5 % 4 = 1. An
            // advance of 0 repeats the same orientation.
            currentOrientationIndex =
                (currentOrientationIndex + random.nextInt(ORIENTATIONS.length - 1))
                % ORIENTATIONS.length;

            // The next rotation follows after 1000 to 17383 ms.
            long delta = 1000 + (random.nextLong() & 0x3fff);
            sendEmptyMessageDelayed(MESSAGE_CHANGE_ORIENTATION, delta);
        }
    }

    /**
     * Only sets a flag; the loops end when their already-queued messages arrive.
     */
    public void stop() {
        if (wakeLock.isHeld()) {
            wakeLock.release();
        }
        stopped = true;
    }
}
