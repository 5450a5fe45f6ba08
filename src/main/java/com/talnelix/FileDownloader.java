/*
 * Downloads a URL into a local file on a background thread that the constructor starts, reporting
 * status changes and progress percentages to an optional listener and running a completion
 * callback after both success and failure. The worker opens the destination file first, then
 * connects and follows at most one 3xx response by hand. It copies the body in 4096-byte chunks
 * while counting the bytes read. Status becomes 1 when a 200 response arrives, 3 once the copy
 * loop ends, and 2 on any error. Listener and completion callbacks run on the download thread, not
 * the caller's.
 */
package com.talnelix;

import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownloader {
	private Thread mThread = null;
	/**
	 * Volatile so the worker sees a cancel() made on another thread; it is checked only between
	 * chunks.
	 */
	private volatile boolean mCancel = false;
	protected String mUrl = null;
	private int mTimeout = 10;
	/**
	 * Divisor for progress when the server gives no length, because getContentLength returns -1
	 * then; with 500000 bytes read the percent is 100*500000/9999999 = 5.
	 */
	private long mLength = 9999999;
	private String mDestinationFilename = null;
	private long mRead = 0;
	private final static int BUFFER_SIZE = 4096;
	private FileDownloaderListener mListener = null;
	
	/**
	 * 0 before any response, 1 once a 200 arrives, 2 after onError, 3 after the copy loop.
	 */
	private int mStatus = 0;
	
	private Runnable mOnComplete = null;
	
	private boolean mIsFileError = false;

	private Runnable mWorker = new Runnable() {

		@Override
		public void run() {
			OutputStream out = null;
			InputStream in = null;
			
			try {	
				File f = new File(mDestinationFilename);
				// The file is created before any network access, so a bad destination path fails
				// without a request being made.
				out = new FileOutputStream(f);
			
				URL u = new URL(mUrl);
				HttpURLConnection connection = (HttpURLConnection) u.openConnection();
				connection.setConnectTimeout(mTimeout * 1000);
				
				// getResponseCode sends the request and blocks until the status line arrives.
				if (connection.getResponseCode() >= 300 && connection.getResponseCode() < 400) {
					// HttpUrlConnection will not automatically handle redirects from HTTP to HTTPS or vice versa
					// Do it manually
					String redirectUrl = connection.getHeaderField("Location");
					if (null != redirectUrl) {
						Log.e("ASG", "Redirecting to: " + redirectUrl);
						// Only this one hop is followed; the new connection's code is then checked
						// below like the first one.
						connection = (HttpURLConnection) new URL(redirectUrl).openConnection();
						connection.setConnectTimeout(mTimeout * 1000);
					}
				}
				
				if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
					mLength = connection.getContentLength();
					
					if (mLength < 0) mLength = 9999999;
					
					setStatus(1);
								
					in = connection.getInputStream();
					
					byte buf[] = new byte[BUFFER_SIZE];
					int bytesRead = 0;
					
					while (true) {
						if (mCancel) break;
						bytesRead = in.read(buf, 0, BUFFER_SIZE);
						if (bytesRead == -1) break;
						// Running total read by getProgressPercent, which may be called from
						// another thread.
						mRead += bytesRead;
						out.write(buf, 0, bytesRead);
						
						updateProgress();
					}
					
					out.flush();
					out.close();

	
					// Also reached when cancel() broke the loop, so a cancelled download reports 3
					// with a partial file.
					setStatus(3);
					if (mOnComplete != null)
						mOnComplete.run();
					
					in.close();
					
				} else {
					out.close();
					onError();
				}
							
			} catch (FileNotFoundException e) {
				// Lets callers use isFileError to tell this case apart from network and other
				// errors.
				mIsFileError = true;
				onError();

			} catch (Exception e) {
				mIsFileError = false;
				e.printStackTrace();
				onError();
			} finally {
				// A failed read or write leaves the streams open; closing them twice does no harm.
				try {
					if (out != null) out.close();
					if (in != null) in.close();
				} catch (IOException e) {
				}
			}
		}
	};

	public FileDownloader(String url, String destinationFilename, FileDownloaderListener listener, Runnable onComplete) {

		
		mDestinationFilename = destinationFilename;
		mListener = listener;
		mOnComplete = onComplete;
		mUrl = url;
		
		// Fields are assigned before start(), so the worker thread sees them.
		mThread = new Thread(mWorker);
		mThread.start();
	}
	
	public void setListener(FileDownloaderListener listener) {
		mListener = listener;
	}

	public void cancel() {
		mCancel = true;
	}

	private void onError() {
		setStatus(2);
		if (mOnComplete != null) mOnComplete.run();
	}
	
	public boolean isFileError() {
		return mIsFileError;
	}

	public int getStatus() {
		return mStatus;
	}

	private void setStatus(int status) {
		mStatus = status;
		if (mListener != null) mListener.onDownloadStatusChange(status, this); 
	}

	public int getProgressPercent() {
		// The product is computed in long before dividing, so large files do not overflow; 2048 of
		// 4096 bytes gives 50.
		return (int) (100 * mRead / mLength);
	}

	private void updateProgress() {
		if (mListener != null) mListener.onProgressUpdate(getProgressPercent(), this);
	}
}
