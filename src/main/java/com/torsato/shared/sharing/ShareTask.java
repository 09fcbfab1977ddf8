package com.torsato.shared.sharing;

import android.content.Context;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * One upload run by the ShareQueue off the main thread. A task made with a Context gets the
 * queue's progress and result notifications when it requires them.
 */
public abstract class ShareTask {

	private Context mContext = null;
	private boolean mSuccess = false;

	public ShareTask() {
	}

	public ShareTask(Context context) {
		// Keeps the application context, not the Activity, since the task runs after the caller
		// may be gone; context must not be null.
		mContext = context.getApplicationContext();
	}

	protected abstract boolean requiresNotifications();

	protected abstract String getTitle();

	protected abstract String getSubtitle();

	public abstract void execute();

	protected void setSuccess(boolean success) {
		mSuccess = success;
	}

	/**
	 * Stays false unless execute sets it; the queue reads it once execute returns.
	 */
	boolean isSuccess() {
		return mSuccess;
	}

	Context getContext() {
		return mContext;
	}

	/**
	 * Posts the JSON metadata and the file as one multipart/related request, authorized with the
	 * OAuth token. Returns true when the server answers 200 or 201.
	 */
	protected static boolean uploadMultipart(String url, String token, String metadata, String path, String mimeType) throws Exception {
		// This text must not occur in the metadata or the file, or the server splits the parts
		// wrongly.
		String boundary = "share_task_boundary";
		File file = new File(path);
		byte[] head = ("--" + boundary + "\r\n"
				+ "Content-Type: application/json; charset=UTF-8\r\n\r\n"
				+ metadata + "\r\n"
				+ "--" + boundary + "\r\n"
				+ "Content-Type: " + mimeType + "\r\n\r\n").getBytes("UTF-8");
		byte[] tail = ("\r\n--" + boundary + "--\r\n").getBytes("UTF-8");

		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Authorization", "Bearer " + token);
			connection.setRequestProperty("Content-Type", "multipart/related; boundary=" + boundary);
			// The exact body length: head, file and tail. It must fit an int, and the file must
			// not change size before it is read.
			connection.setFixedLengthStreamingMode((int) (head.length + file.length() + tail.length));

			// Opening the output stream sends the request headers, so all properties are set
			// above.
			DataOutputStream out = new DataOutputStream(connection.getOutputStream());
			out.write(head);
			InputStream in = new FileInputStream(file);
			byte[] buffer = new byte[64 * 1024];
			int read;
			// Copies in 64 KiB chunks, so the file is never held in memory whole.
			while((read = in.read(buffer)) != -1)
				out.write(buffer, 0, read);
			in.close();
			out.write(tail);
			out.close();

			// Waits for the reply; any code but 200 or 201 counts as failure, and exceptions reach
			// the caller.
			int code = connection.getResponseCode();
			return code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_CREATED;
		} finally {
			// Runs even when writing throws.
			connection.disconnect();
		}
	}
}
