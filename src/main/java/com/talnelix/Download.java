/*
 * Fetches a URL over HTTP on its own thread and reports status, length and data chunks to native
 * code through a pointer passed at construction. The user agent, POST flag and body setters must
 * be called before start(), because the worker reads those fields once it runs. cancel() zeroes
 * the pointer and sets a flag that the read loop checks between chunks.
 */
package com.talnelix;

import android.util.Log;

import java.io.BufferedOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class Download
{
    private static final int BUFFER_SIZE = 4096;
	/**
	 * Status codes sent through setStatus; the constructor reports STARTING at once, on the
	 * calling thread.
	 */
	private static final int DOWNLOAD_STARTING = 0;
	private static final int DOWNLOAD_INPROGRESS = 1;
	private static final int DOWNLOAD_ERROR = 2;
	private static final int DOWNLOAD_COMPLETE = 3;
	/**
	 * Volatile because cancel() clears it from another thread while the worker passes it to each
	 * native call.
	 */
	private volatile long mAndroidDownloadPtr = 0;
	private String mUrl;
	private int mTimeout;
	private volatile boolean mCancel = false;

	private Thread mThread = null;
	private String mUserAgent = null;
	private boolean mIsPost = false;
	private byte[] mMethodBody = null;
	
	public Download(long ptr, int timeout, String url) {
		mAndroidDownloadPtr = ptr;
		mUrl = url;
		mTimeout = timeout;
		setStatus(ptr, DOWNLOAD_STARTING);
		mThread = new Thread(mWorker);
	}
	
	public void setUserAgent(String useragent) {
		mUserAgent = useragent;
	}
	
	public void start() {
		mThread.start();
	}
	
	public void cancel() {
		mAndroidDownloadPtr = 0;
		mCancel = true;
	}
	
	public void setIsPost(boolean isPost) {
		mIsPost = isPost;
	}
	
	public void setMethodBody(byte[] data) {
		mMethodBody = data;
	}
	
	public void onError() {
		setStatus(mAndroidDownloadPtr, DOWNLOAD_ERROR);
	}
	
	private Runnable mWorker = new Runnable() 
	{
		public void run() {
			HttpURLConnection request = null;
			try {
	            URL url = new URL(mUrl);
	            request = (HttpURLConnection) url.openConnection();
	            // The timeout is given in seconds and converted to milliseconds; only the connect
	            // timeout is set.
	            request.setConnectTimeout(mTimeout * 1000);
	            if(mUserAgent != null) {
	                request.addRequestProperty("User-Agent", mUserAgent);
	            }
	            if(mIsPost) {
		            request.setRequestMethod("POST");
	            	request.setDoOutput(true);
	            	BufferedOutputStream os = new BufferedOutputStream(request.getOutputStream());
	            	// The body is written before connect(), so mMethodBody must be set whenever
	            	// POST is used.
	            	os.write(mMethodBody);
	            	os.flush();
	            	os.close();
	            }
	            request.connect();
	            
	            // One redirect is followed: a 3xx response with a Location header opens a fresh
	            // connection that carries over only the timeout and user agent.
	            if(request.getResponseCode() >= 300 && request.getResponseCode() < 400) {
	               String redirectUrl = request.getHeaderField("Location");
	               if(redirectUrl != null) {
	                  Log.e("ASG", "Redirecting to: " + redirectUrl);
	                  url = new URL(redirectUrl);
	                  request = (HttpURLConnection) url.openConnection();
	                  request.setConnectTimeout(mTimeout * 1000);
	                  if(mUserAgent != null) {
	                     request.addRequestProperty("User-Agent", mUserAgent);
	                  }
	               }
	            }

	            if(request.getResponseCode() == HttpURLConnection.HTTP_OK) {
	               int length = request.getContentLength();
	               // A negative content length, which means the server sent none, is replaced by a
	               // fixed large value.
	               setLength(mAndroidDownloadPtr, length < 0 ? 9999999 : length);
	               setStatus(mAndroidDownloadPtr, DOWNLOAD_INPROGRESS);
	               InputStream in = request.getInputStream();

	               byte[] buffer = new byte[BUFFER_SIZE];
	               while(true) {
	                  // Cancel is seen only between 4096-byte reads, so a read that is blocked
	                  // finishes first.
	                  if(mCancel) break;
	                  int bytesRead = in.read(buffer, 0, BUFFER_SIZE);
	                  if(bytesRead == -1) break;
	                  supplyData(mAndroidDownloadPtr, buffer, bytesRead);
 	               }
	               // Also reached after a cancel, with the pointer as cancel() left it, at 0.
	               setStatus(mAndroidDownloadPtr, DOWNLOAD_COMPLETE);
	               in.close();
	            } else {
	               // Any final response code other than 200 is reported as an error.
	               onError();
	            }
			} catch(Exception e) {
				// Disconnecting also closes a stream that the failure left open.
				if (request != null) request.disconnect();
				onError();
			}
		}
	};
	
    private native void setLength(long ptr, long length);
    public native void setStatus(long ptr, int status);
    private native void supplyData(long ptr, byte[] data, long length);
}
