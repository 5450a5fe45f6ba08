/*
 * Feeds raw audio bytes to a native watermark detector through a pool of direct byte buffers
 * shared on an AudioFlow. incomingAudioBuffer copies bytes into pool buffers and queues each full
 * one; a DetectorThread dequeues them and hands them to native code, together with the pending
 * reset and idle flags. start must run before audio is accepted, since it creates the native
 * handle, the pool and the thread; stop joins the thread, gives back buffers and releases the
 * handle. The sync lock serializes start, stop, enable changes and buffer filling.
 * parseResultString turns a JSON array of detector results into mark and reader-info
 * notifications.
 */
package com.talbemex.dms.audioreader;

import android.util.Log;

import com.talbemex.audioflow.AudioBufferBase;
import com.talbemex.audioflow.AudioBufferFactory;
import com.talbemex.audioflow.AudioFlow;
import com.talbemex.dms.DMSDiagnostics;
import com.talbemex.dms.DMSIBase;
import com.talbemex.dms.DMSIBaseReader;
import com.talbemex.dms.DMSMessage;
import com.talbemex.dms.DMSPayload;
import com.talbemex.dms.DMSStatus;

import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DMSIAudioNative extends DMSIBaseReader {

    private static final String TAG = "DMSIAudioNative";

    /**
     * Used only for overflow diagnostics, where the stream position is totalSamples divided by
     * this rate; 32000 samples give 2.0 seconds.
     */
    private static final int SAMPLE_RATE = 16000;

    //region Native methods
    private native long nativeInitialize();

    private native void nativeDeinitialize(long handle);

    private native void nativeReset(long handle);

    private native void nativeReceiveData(long handle, ByteBuffer buffer, int size);

    private native void nativeSetIdle(long handle, int idle);
    
    private native void nativeEnableDiagnostics(long handle);
    //endregion

    private static final int NUM_BUFFERS = 156;
    /**
     * Samples per pool buffer; at two bytes per sample each buffer holds 4096 bytes.
     */
    private static final int BUFFER_SIZE = 2048;

    /**
     * Static, so the pool is built on the first successful start and then shared by every instance
     * and reused across restarts.
     */
    private static AudioFlow flow;

    /**
     * Zero means not started; start, stop and incomingAudioBuffer all test it while holding sync.
     */
    private long nativeHandle;
    /**
     * Samples accepted since start, counted as bytes divided by two.
     */
    long totalSamples;
    private DetectorThread detectorThread;
    private Object sync = new Object();
    private String decoderName;

    static {
        // Loads the native library when the class is initialized, before any native method can be
        // called.
        System.loadLibrary("DMSAudioWatermark");
    }

    /**
     * Pool buffer that incomingAudioBuffer is filling, or null when none is held; it is only
     * touched under sync.
     */
    AudioBufferBase currentBuffer;

    /**
     * Stores the decoder name; the second argument is not kept.
     */
    public void configure(String decodeName, int decodeParams) {
        decoderName = decodeName;
    }

    @Override
    public void initWithJSONDictionary(JSONObject jsonConfig) {
        super.initWithJSONDictionary(jsonConfig);
        // check for options
        if (jsonConfig.has("options")) {
            JSONObject options;
            try {
                options = jsonConfig.getJSONObject("options");

                if (options.has("diagnosticsMode")) {
                    if (options.getBoolean("diagnosticsMode")) {
                        mReportReaderInfoDiagnostics = true;
                    }
                }

            } catch (JSONException e) {
                // A malformed options object is only logged and leaves the diagnostics flag as it
                // was.
                Log.e(TAG, "JSON intialization object is corrupted");
            }
        }
    }


    @Override
    public void start() {

        synchronized (sync) {
            // Further start calls do nothing while a handle exists.
            if (nativeHandle == 0) {
                totalSamples = 0;
                nativeHandle = nativeInitialize();
                if(nativeHandle != 0) {
                    // Diagnostics are enabled right after initialization, before the detector
                    // thread begins sending data.
                    if (mReportReaderInfoDiagnostics) {
                        nativeEnableDiagnostics(nativeHandle);
                    }
                    if (flow == null) {
                        flow = new AudioFlow(NUM_BUFFERS, new BufferFactory());
                    }
                    detectorThread = new DetectorThread();
                    detectorThread.start();
                }
                else
                {
                    // On failure nativeHandle stays 0, so no thread is started and later incoming
                    // audio is only logged and dropped.
                    Log.e(TAG, "Native code initialization failed");
                }
            }
        }
    }

    @Override
    public void stop() {

        synchronized (sync) {
            if (nativeHandle != 0) {
                // The detector thread is joined first, so native code is no longer using the
                // handle when it is deinitialized below.
                detectorThread.terminate();
                if (currentBuffer != null) {
                    // return current buffer if any
                    flow.getProducerInterface().putBuffer(currentBuffer);
                }
                currentBuffer = null;
                flow.flush();
                // detector thread killed, deinitialize native handle
                nativeDeinitialize(nativeHandle);
                nativeHandle = 0;
            }
        }
    }

    /**
     * Always returns true and reads nothing.
     */
    public boolean dispatchRead() {
    	return true;
    }
    
    /**
     * Set by the overflow path and by disabling the reader, and cleared by the detector thread
     * with compareAndSet. Several requests made before the next buffer therefore cause a single
     * nativeReset.
     */
    AtomicBoolean shouldReset = new AtomicBoolean(false);	
    /**
     * Written from the audio profile on each incoming chunk and read by the detector thread before
     * each buffer it processes.
     */
    AtomicBoolean shouldIdle = new AtomicBoolean(false);

    @Override
    protected void readerEnable(boolean enable) {

        synchronized (sync) {
            super.readerEnable(enable);
            // Disabling drops queued audio and marks the detector for a reset before the next
            // buffer it receives.
            if (!enable) {
                shouldReset.set(true);
                if(flow != null) {
                    flow.flush();
                }
            }
        }
    }


    /**
     * Copies len bytes of two-byte samples into pool buffers, spilling across as many as needed.
     * Each buffer is queued once full, and any remainder waits in currentBuffer for the next call.
     * Example: with an empty current buffer and len 6000, 4096 bytes fill and queue one buffer,
     * 1904 bytes stay pending, and totalSamples grows by 3000.
     */
    public void incomingAudioBuffer(byte[] buffer, int len) {

        synchronized (sync) {
            if (nativeHandle != 0)
            {
                // The idle flag is sampled once per call and applies to the buffers the detector
                // handles next.
                shouldIdle.set(getAudioProfile() == DMSIBase.DMS_PROFILES.IDLE);

                AudioFlow.Producer producer = flow.getProducerInterface();
                int inPos = 0;
                while (len > 0) {
                    if (currentBuffer == null) {
                        currentBuffer = producer.getBuffer();
                        if (currentBuffer != null) {
                            ByteBuffer b = (ByteBuffer) currentBuffer.getArray();
                            // clear sets the position to 0 and the limit to capacity, so writing
                            // starts at the beginning of the buffer.
                            b.clear();
                        }
                    }
                    // no free buffer: drop queued audio, report the overflow and retry
                    while (currentBuffer == null) {
                        // The detector is reset because, once queued audio is dropped, the data it
                        // receives next no longer follows what it last saw.
                        shouldReset.set(true);
                        flow.flush();

                        currentBuffer = producer.getBuffer();
                        if (currentBuffer != null) {
                            // a flushed buffer still holds its dropped audio
                            ((ByteBuffer) currentBuffer.getArray()).clear();
                        }

                        // Each failed attempt to get a buffer sends an overflow reader-info status
                        // with no payload, stamped with the current stream position.
                        DMSDiagnostics.AudioReaderInfo dmsData = new DMSDiagnostics.AudioReaderInfo();
                        dmsData.ReaderName = name;
                        dmsData.Payload = null;
                        dmsData.Idle = shouldIdle.get();
                        dmsData.Detected = false;
                        dmsData.SampleIndex = totalSamples;
                        dmsData.SampleRate = SAMPLE_RATE;
                        if (dmsData.SampleRate != 0) {
                            dmsData.StreamPosition = (double) dmsData.SampleIndex / (double) dmsData.SampleRate;
                        } else {
                            dmsData.StreamPosition = 0.0;
                        }
                        dmsData.InputArraySize = 0;
                        dmsData.Error = "AUDIO_BUFFER_OVERFLOW";

                        DMS_Notify_Status(DMSStatus.DMS_STATUS_READER_INFO, dmsData);
                    }

                    ByteBuffer b = (ByteBuffer) currentBuffer.getArray();
                    // Room left in the current buffer, capped at the bytes still to copy.
                    int size = b.capacity() - b.position();
                    if (size > len) {
                        size = len;
                    }
                    b.put(buffer, inPos, size);
                    // Only a full buffer is queued; a partial one waits for the next call or is
                    // handed back by stop.
                    if (b.position() == b.capacity()) {
                        producer.putBuffer(currentBuffer);
                        currentBuffer = null;
                    }
                    inPos += size;
                    len -= size;
                    totalSamples += size / 2;
                }
            } else {
                Log.e(TAG, "native code is not initialized!");
            }
        }
    }

    private class DetectorThread extends Thread {

        public DetectorThread() {
            super(new DetectorThreadRunnable());
        }

        /**
         * Interrupts the thread and then joins it, retrying the join if the caller is itself
         * interrupted, so stop continues only after run has ended.
         */
        public void terminate() {
            interrupt();
            boolean retry = true;
            while (retry)
            {
                try
                {
                    join();
                    retry = false;
                }
                catch (InterruptedException e)
                {
                    // Do nothing
                }
            }
        }
    }


    private class DetectorThreadRunnable implements Runnable {

        @Override
        public void run() {

            AudioFlow.Consumer consumer = flow.getConsumerInterface();

            boolean running = true;
            // The loop ends on interruption, whether it is seen by this check or arrives as
            // InterruptedException from dequeueBuffer.
            while (running && !Thread.interrupted()) {

                try {
                    AudioBufferBase buffer = consumer.dequeueBuffer();
                    ByteBuffer b = (ByteBuffer) buffer.getArray();
                    // rewind moves the position to 0 while the limit stays at capacity, so the
                    // native call receives all 4096 bytes of the buffer.
                    b.rewind();

                    // Any pending reset runs before this buffer is fed, so detection after a flush
                    // or a disable starts fresh with this buffer.
                    if (shouldReset.compareAndSet(true, false)) {
                        // perform reset
                        nativeReset(nativeHandle);
                    }
                    nativeSetIdle(nativeHandle, shouldIdle.get() ? 1 : 0);
                    // receive data here
                    nativeReceiveData(nativeHandle, b, b.remaining());

                    // Returning the buffer makes it available to the producer again.
                    consumer.returnBuffer(buffer);

                } catch (InterruptedException e) {
                    running = false;
                }
            }
        }
    }

    private class NativeAudioBuffer extends AudioBufferBase {

        // we want the buffer to be allocated in away that wouldn't need copy to
        // reside directly in native memory, creating byte buffer here solves the problem
        // because this byte buffer will be directly accessible from native code.
        // passing array may cause native code to create new heap allocated copy
        ByteBuffer nativeBuffer;

        /**
         * Allocates two bytes per sample per channel as a direct buffer; the factory's mono
         * 2048-sample buffers come to 4096 bytes each.
         */
        public NativeAudioBuffer(int numChannels, int bufferSizeInSamples) {
            super(numChannels, bufferSizeInSamples);
            nativeBuffer = ByteBuffer.allocateDirect(numChannels * bufferSizeInSamples * 2);
        }

        @Override
        public Object getArray() {
            return nativeBuffer;
        }
    }

    /**
     * Passed to AudioFlow, which uses it to create the pool's mono NativeAudioBuffer entries.
     */
    private class BufferFactory implements AudioBufferFactory {

        @Override
        public AudioBufferBase newInstance() {

            // mono buffer of BUFFER_SIZE samples
            return new NativeAudioBuffer(1, BUFFER_SIZE);
        }
    }
    
    /**
     * Reads a JSON array of detector results. Each element produces a reader-info status, preceded
     * by a marks notification carrying a payload from cpm_path when detect is non-zero. Example:
     * one element with detect 1, sample_index 32000 and sample_rate 16000 sends one mark, then a
     * status at stream position 2.0.
     */
    private void parseResultString(String str) {
    	
    	try {
    		JSONArray items = new JSONArray(str);
    		for(int i = 0; i < items.length(); i++) {
    			JSONObject result = (JSONObject) items.get(i);
				int detectedFlag = result.getInt("detect");
				DMSPayload dmsPayload = null;
				if (detectedFlag != 0) {
					String cpm_path = result.getString("cpm_path");
		            dmsPayload = new DMSPayload(cpm_path);
		            DMSMessage dms_message = new DMSMessage(dmsPayload, name, 0);
		            DMS_Notify_Marks(DMSStatus.DMS_STATUS_MARKS, dms_message);
				}
	            DMSDiagnostics.AudioReaderInfo dmsData = new DMSDiagnostics.AudioReaderInfo();
	            dmsData.ReaderName = name;
	            dmsData.Payload = dmsPayload;
	            dmsData.Idle = result.getInt("idle") != 0;
	            dmsData.Detected = detectedFlag != 0;
	            dmsData.SampleIndex = result.getLong("sample_index");
	            dmsData.SampleRate = result.getInt("sample_rate");
	            if (dmsData.SampleRate != 0) {
	            	dmsData.StreamPosition = (double)dmsData.SampleIndex / (double)dmsData.SampleRate;
	            } else {
	            	dmsData.StreamPosition = 0.0;
	            }
	            dmsData.InputArraySize = result.getInt("input_array_size");
	            
	            DMS_Notify_Status(DMSStatus.DMS_STATUS_READER_INFO, dmsData);
    		}
    		
		} catch (JSONException e) {
			// A missing key or malformed JSON stops processing at that element; notifications
			// already sent for earlier elements are not undone.
			Log.e(TAG, "Invalid JSON data returned from native detector");
		}
    }
}
