package com.talbemex.DMSDemo;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.util.Log;

/**
 * Picks the first sample rate that AudioRecord accepts and derives the buffer and notification
 * sizes from it.
 */
public class DMSAudioConfiguration {

	/**
	 * The default preference order tries 16000 Hz first.
	 */
	int mDefaultSampleRates[] = new int[]{16000, 8000, 11025, 22050, 44100, 48000};

	private int[]mRequestedSampleRates;
	private int mRequestedChannels;
	private int mRequestedBufferLength;

	int mSampleRate = 0;
	int mMinBufferSize = 0;
	int mChannels = 0;
	int mBufferSize;
	int mPeriodicNotificationSize;

	// Periodic notification interval: 125 msec.
	final float mPeriodicNotificationSeconds = (float)0.125;
	
	private static final String TAG = "AudioConfiguration";

	/**
	 * AudioConfiguration Constructor
	 * @param desiredSampleRates array of sample rates in order of preference
	 * @param expectedChannels number of expected audio channels
	 * @param expectedAudioDataLengthInSeconds expected audio length in seconds,
	 * used to size the recording buffer
	 */
	public DMSAudioConfiguration(int[] desiredSampleRates, int expectedChannels, int expectedAudioDataLengthInSeconds) {
		mRequestedSampleRates		= desiredSampleRates;
		mRequestedChannels 			= expectedChannels;
		mRequestedBufferLength 		= expectedAudioDataLengthInSeconds;
	}

	/**
	 * Simplified AudioConfiguration Constructor using the default sample rates
	 * @param expectedChannels number of expected audio channels
	 * @param expectedAudioDataLengthInSeconds expected audio length in seconds,
	 * used to size the recording buffer
	 */
	public DMSAudioConfiguration(int expectedChannels, int expectedAudioDataLengthInSeconds) {
		mRequestedChannels 			= expectedChannels;
		mRequestedSampleRates		= mDefaultSampleRates;
		mRequestedBufferLength 		= expectedAudioDataLengthInSeconds;
	}

	/**
	 * Set the preferred sample rates for configuration
	 */
	public void setSampleRates(int[] sampleRates) {
		mRequestedSampleRates = sampleRates;
	}
	
	/** 
	 * Allows a specific sample rate to be chosen; validateSettings tries it before the others.
	 * @param preferredSampleRate a sample rate in Hz
	 */
	public void preferredSampleRate(int preferredSampleRate) {
		mSampleRate = preferredSampleRate;
		int[] rates = new int[mRequestedSampleRates.length + 1];
		rates[0] = preferredSampleRate;
		System.arraycopy(mRequestedSampleRates, 0, rates, 1, mRequestedSampleRates.length);
		mRequestedSampleRates = rates;
	}

	/**
	 * Ensures that the object's parameters are configured to acceptable values, tries to find something that works
	 * @return True if it finds an acceptable configuration, otherwise false.
	 */
	public boolean validateSettings() {
		int channelConfig;

		if(mRequestedChannels == 1) {
			channelConfig = AudioFormat.CHANNEL_IN_MONO;
		}
		else {
			channelConfig = AudioFormat.CHANNEL_IN_STEREO;
		}

		int result;
		int i = 0;
		while(i < mRequestedSampleRates.length) {
			result = AudioRecord.getMinBufferSize(mRequestedSampleRates[i], channelConfig, AudioFormat.ENCODING_PCM_16BIT);
			// A generic ERROR ends the search at once, while a BAD_VALUE rate is skipped and the
			// next rate is tried.
			if(result == AudioRecord.ERROR) {
				Log.e(TAG, "Call to getMinBufferSize failed");
				break;
			}
			else if(result == AudioRecord.ERROR_BAD_VALUE) {
				i++;
			}
			else {
				mMinBufferSize  = result;
				mSampleRate		= mRequestedSampleRates[i];
				mChannels		= channelConfig;
				// Two bytes per 16-bit sample, sized for the requested seconds; for example 16000
				// Hz for 2 s gives 64000 bytes, unless the minimum is larger. Stereo is not
				// counted.
				if(mMinBufferSize < (mSampleRate * 2 * mRequestedBufferLength)) {
					mBufferSize = mSampleRate * 2 * mRequestedBufferLength;
				}
				else {
					mBufferSize = mMinBufferSize;
				}
				mPeriodicNotificationSize = calculateWriteSize();
				Log.i(TAG, "notification size is: " + mPeriodicNotificationSize);
				return true;
			}
		}
		// False when every rate is rejected or the list is empty; the fields then keep their
		// previous values.
		return false;
	}

	/**
	 * Returns bytes for 0.125 s of audio, for example 16000 Hz gives 4000; when the requested
	 * length is 0 s the result is 0.
	 */
	private int calculateWriteSize() {
		int periodicNotificationSize;
		if(mPeriodicNotificationSeconds > mRequestedBufferLength) {
			periodicNotificationSize = mRequestedBufferLength;
		} else {
			periodicNotificationSize = (int)(mSampleRate * 2 * mPeriodicNotificationSeconds);
		}
		return periodicNotificationSize;
	}

	public int getChannels() {
		return mChannels;
	}

	public int getSampleRate() {
		return mSampleRate;
	}

	public int getMinBufferSize() {
		return mMinBufferSize;
	}

	public int getBufferSize() {
		return mBufferSize;
	}

	public int getPeriodicNotificationSize() {
		return mPeriodicNotificationSize;
	}
	
	public float getPeriodicNotificationSecs() {
		return mPeriodicNotificationSeconds;
	}
}
