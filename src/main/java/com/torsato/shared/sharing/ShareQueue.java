package com.torsato.shared.sharing;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs share tasks one at a time on a background thread. A task that requires notifications shows
 * one while it uploads, replaced by a completed or failed one when it ends.
 */
public class ShareQueue {

	private static ShareQueue sInstance = null;

	/**
	 * A single worker thread, so tasks run in the order added and never overlap.
	 */
	private ExecutorService mExecutor = Executors.newSingleThreadExecutor();
	// Only touched on the queue's thread; starts past the app's own notification id 1
	private int mNextNotificationId = 2;

	/**
	 * Synchronized so two threads can't each create a queue with its own executor.
	 */
	public static synchronized ShareQueue getInstance() {
		if(sInstance == null)
			sInstance = new ShareQueue();
		return sInstance;
	}

	public void addTask(final ShareTask task) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				runTask(task);
			}
		});
	}

	private void runTask(ShareTask task) {
		Context context = task.getContext();
		// A task built without a Context gets no notifications, even if it asks for them.
		boolean notify = task.requiresNotifications() && context != null;
		// The result notification reuses this id, so it replaces the task's own progress
		// notification.
		int id = mNextNotificationId++;

		if(notify)
			showNotification(context, id, R.drawable.icon_upload, task.getTitle(), task.getSubtitle(), true);

		// Runs on the worker thread; the result is read only after this returns.
		task.execute();

		if(notify) {
			if(task.isSuccess())
				showNotification(context, id, R.drawable.icon_success, task.getTitle(), context.getString(R.string.upload_notification_completed), false);
			else
				showNotification(context, id, R.drawable.icon_failure, task.getTitle(), context.getString(R.string.upload_notification_failed), false);
		}
	}

	private void showNotification(Context context, int id, int icon, String title, String text, boolean ongoing) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder = new Notification.Builder(context);
		builder.setSmallIcon(icon)
			.setContentTitle(title)
			.setContentText(text)
			.setWhen(System.currentTimeMillis())
			.setOngoing(ongoing)
			.setAutoCancel(!ongoing);
		notificationManager.notify(id, builder.getNotification());
	}
}
