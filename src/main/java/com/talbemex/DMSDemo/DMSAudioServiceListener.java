package com.talbemex.DMSDemo;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.talbemex.dms.DMSManager;

/**
 * Regroups the incoming audio into fixed 125 msec blocks and passes them to DMSManager on the
 * handler's thread.
 */
public class DMSAudioServiceListener implements DMSAudioServiceListenerBase {
	
	@SuppressWarnings("unused")
    private static final String TAG = "DMSAudioServiceListener";
	
	private ListenHandler		mListenActivityHandler 	= new ListenHandler();
	private DMSAudioConfiguration	mConfig;
	private int					mBufXferLength;
    private byte[]				mXferBuffer;
    private int					mBufSize;
    private byte[]				mInternalBuffer;
    private int					mBufOffset;
    
	public DMSAudioServiceListener(DMSAudioConfiguration config) {
    	mConfig			= config;
    	// Bytes per block are rate × 0.125 × 2, so 16000 Hz gives 4000 bytes.
    	mBufXferLength	= (int)(mConfig.mSampleRate * mConfig.getPeriodicNotificationSecs() * 2.0f);
    	mXferBuffer		= new byte[mBufXferLength];
    	// Holds two transfer blocks, so any single update plus the carried-over bytes must fit
    	// within that size, or arraycopy throws.
    	mBufSize    	= 2 * mBufXferLength;			// internal buffer holds two transfer blocks
    	mInternalBuffer	= new byte[mBufSize];
    	mBufOffset		= 0;
    	dmsMgr			= DMSManager.getInstance();
    } 
    
    DMSManager 						dmsMgr			= null;
	/**
	 * Accumulates incoming audio and forwards each full transfer block
	 * (about 125 msec of audio) to the handler.
	 */
    @Override
	public void onUpdateBuffer(byte[] buffer, int offset, int length) {
        // Only one block is sent per call even if more than two blocks have built up.
        System.arraycopy(buffer, offset, mInternalBuffer, mBufOffset, length);
		mBufOffset += length;
   		if(mBufOffset >= mBufXferLength) {
   		   System.arraycopy(mInternalBuffer, 0, mXferBuffer, 0, mBufXferLength);
			
   		   if(mBufOffset > mBufXferLength) {
   		      // Carries the extra bytes to the front so the next block stays in order.
   		      System.arraycopy(mInternalBuffer, mBufXferLength, mInternalBuffer, 0, (mBufOffset-mBufXferLength));
   		   }
   		   mBufOffset -= mBufXferLength;
	
			Message m = mListenActivityHandler.obtainMessage(ListenHandler.RECEIVE_BUFFERS);
			Bundle b = new Bundle();
			// Each message gets its own copy, so a later block cannot overwrite it before
			// handleMessage reads it.
			b.putByteArray("audio", mXferBuffer.clone());
			m.setData(b);
			mListenActivityHandler.sendMessage(m);
    	}
	}
	
	/**
	 * Passes received audio buffers to the DMS manager.
	 */
	private final class ListenHandler extends Handler {
		public static final int RECEIVE_BUFFERS 		= 3;
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if (msg.what == RECEIVE_BUFFERS) {
				
				byte[] audio = msg.getData().getByteArray("audio");
				dmsMgr.incomingAudioBufferBytes(audio, audio.length);
			}
		}
	}
	
	/**
	 * Adds the new ListenHandler to this object.
	 * @param act must not be null.
	 */
	public void setActivityHandler(ListenHandler act) {
		mListenActivityHandler = act;
	}
	
	/**
	 * Removes the ListenHandler from this object.
	 */
	public void removeActivityHandler(ListenHandler act) {
		// After this, the next full block throws NullPointerException in obtainMessage.
		mListenActivityHandler = null;
	}
}
