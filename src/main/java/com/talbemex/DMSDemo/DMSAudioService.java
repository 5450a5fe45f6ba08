package com.talbemex.DMSDemo;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Bound service that runs audio capture on a DMSAudioServiceThread and fans out buffers to the
 * registered listeners.
 */
public class DMSAudioService extends Service {
	
	public enum DMS_AudioState {UNINITIALIZED, INITIALIZED, RECORD, RECORDING, STOP, STOPPED, RESET, DESTROY, DESTROYED};

	@SuppressWarnings("unused")
	private static final String TAG = "DMSAudioService";

	private DMSAudioServiceThread 			mRecordingThread;
	private DMSAudioConfiguration	mConfiguration;
	/**
	 * Synchronized because the recording thread reads the list while clients add and remove
	 * listeners from their own threads.
	 */
	private List<DMSAudioServiceListenerBase>	mListeners 			= Collections.synchronizedList(new ArrayList<DMSAudioServiceListenerBase>());


	/**
	 * The client binder
	 */
	public class AudioServiceClientBinder extends Binder {

		public DMS_AudioState getAudioState() {
			if(mRecordingThread != null) {
				return mRecordingThread.getAudioState();
			}
			else {
				return DMS_AudioState.UNINITIALIZED;
			}
		}

		/**
		 * Init method for audio service
		 * @param config the service configuration
		 * @return true if successful, false if unsuccessful
		 */
		public boolean initialize(DMSAudioConfiguration config) {
			// The thread is started only with validated settings; on failure no thread is created.
			// A thread from an earlier initialize is released first.
			if(config.validateSettings()) {
				release();
				mConfiguration = config;
				startThread();
				return true;
			}
			else {
				return false;
			}
		}

		/**
		 * Start audio capture
		 */
		public void startRecording() {
			// Starting without initialize passes a null configuration to the thread.
			if(mRecordingThread == null) {
				startThread();
			}
			mRecordingThread.startRecording();
		}

		/**
		 * Stop the audio capture
		 */
		public void stopRecording() {
			// Throws NullPointerException if it is called before a thread exists or after release.
			mRecordingThread.stopRecording();
		}

		/**
		 * Release the recording thread; synchronized, as onDestroy may run it while a client does
		 */
		public synchronized void release() {
			if (mRecordingThread != null) {
				mRecordingThread.release();
				// Cleared so that a later startRecording creates a new thread.
				mRecordingThread = null;
			}
		}

		/**
		 * Register a listener to receive recorded audio buffers
		 * @param listener the object to register
		 */
		public void addListener(DMSAudioServiceListenerBase listener) {
			mListeners.add(listener);
		}

		/**
		 * Deregister a listener
		 * @param listener the object to deregister
		 */
		public void removeListener(DMSAudioServiceListenerBase listener) {
			mListeners.remove(listener);
		}
	}


	private void startThread() {
		// create a listen thread
		mRecordingThread = new DMSAudioServiceThread(mConfiguration, mListeners);
		mRecordingThread.start();
	}

	/*
	 * The Binder object that receives incoming requests from clients
	 */
	private final IBinder mBinder = new AudioServiceClientBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onDestroy() {
		// A client that never called release leaves the thread recording; it ends with the service.
		((AudioServiceClientBinder) mBinder).release();
		super.onDestroy();
	}
}
