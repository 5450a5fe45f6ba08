/*
 * End-to-end Robolectric tests of the audio watermark path through the DMSManager singleton. A
 * JSON config names the DMSIAudioNative reader, and openSession connects it to a DMSAudioSource
 * that binds DMSAudioService, whose recorder reads the queue installed by TestMicrophone.
 * Detections reach a DMSIListener through the main looper and a DMSDiagnostics object for every
 * decoded block, so the tests drive the main looper with await while worker threads run. Because
 * DMSManager lives for the whole process, reader threads from earlier tests can still be running.
 * The thread-counting tests take a snapshot before they start, and the overflow test counts those
 * reader threads.
 */
package com.talbemex.dms;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.Parcel;

import com.talbemex.DMSDemo.DMSAudioConfiguration;
import com.talbemex.DMSDemo.DMSAudioService;
import com.talbemex.DMSDemo.DMSAudioServiceThread;
import com.talbemex.DMSDemo.DMSAudioSource;
import com.talbemex.DMSDemo.TestMicrophone;
import com.talbemex.dms.audioreader.DMSIAudioNative;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@RunWith(RobolectricTestRunner.class)
public class DMSWatermarkTest {

    /**
     * The reader is named by its fully qualified class name. badReadersConfigIsRefused shows that
     * a class that is missing, or that is not a reader, is rejected.
     */
    private static final String CONFIG =
            "{\"readers\":[{\"name\":\"AudioReader\",\"class\":\"com.talbemex.dms.audioreader.DMSIAudioNative\"}]}";

    /**
     * TestMicrophone.install sets this field. play uses it, so only a test that installed the
     * microphone may call play.
     */
    private Queue<byte[]> mic;

    @Test
    public void watermarkReachesListenerOncePerPayloadUntilCacheCleared() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        mic = TestMicrophone.install(app);
        final List<String> heard = new CopyOnWriteArrayList<String>();
        final AtomicInteger detections = new AtomicInteger();
        DMSIListener listener = new DMSIListener() {
            @Override public void onStatus(int status) {}
            @Override public void onAudioWatermarkDetected(DMSMessage msg) { heard.add(msg.getPayload().getValue()); }
            @Override public void onImageWatermarkDetected(DMSMessage msg) {}
            @Override public void onImageBarcodeDetected(DMSMessage msg) {}
            @Override public void onImageQRCodeDetected(DMSMessage msg) {}
            @Override public void onError(int errorCode) {}
            @Override public void onWarning(int warningCode) {}
        };
        DMSDiagnostics diagnostics = new DMSDiagnostics() {
            @Override
            public void onAudioResult(AudioReaderInfo result) {
                if (result.Detected) {
                    detections.incrementAndGet();
                }
            }
        };

        DMSManager dms = DMSManager.getInstance();
        // With this flag on, a payload already heard is not passed to the listener again. The
        // diagnostics still see every detection, which is how the test knows that a repeat was
        // decoded but withheld.
        dms.reportNewDetectionsOnly(true);
        assertTrue(dms.loadReadersConfigFromJSONString(CONFIG));
        dms.setAudioProfile(DMSIBase.DMS_PROFILES.MEDIUM);
        assertTrue(dms.openSession(app, listener, diagnostics, new DMSAudioSource()));
        dms.startAudioSource();
        try {
            // Trace: the first play raises heard to 1. The same payload again raises detections to
            // 2 while heard stays at 1. After the cache is cleared, a third play raises heard to
            // 2.
            play("DMS:POP42;");
            await(() -> heard.size() == 1);
            play("DMS:POP42;");
            await(() -> detections.get() == 2);
            assertEquals(1, heard.size());
            dms.clearAudioPayloadCache();
            play("DMS:POP42;");
            await(() -> heard.size() == 2);
            assertEquals("POP42", heard.get(1));
        } finally {
            // Stopping in finally ends the recording even when an await times out, so the next
            // test starts with no recorder running.
            dms.stopAudioSource();
        }
    }

    @Test
    public void badReadersConfigIsRefused() {
        DMSManager dms = DMSManager.getInstance();
        // There are four refusals: text that is not JSON, an empty reader list, a class that is
        // not a reader, and a class that does not exist.
        assertFalse(dms.loadReadersConfigFromJSONString("not json"));
        assertFalse(dms.loadReadersConfigFromJSONString("{\"readers\":[]}"));
        assertFalse(dms.loadReadersConfigFromJSONString("{\"readers\":[{\"class\":\"java.lang.String\"}]}"));
        assertFalse(dms.loadReadersConfigFromJSONString("{\"readers\":[{\"class\":\"com.talbemex.NoSuchReader\"}]}"));
    }

    private void play(String text) {
        // Each added array is consumed by one 40 ms microphone read and must fit in that read's
        // buffer.
        mic.add(text.getBytes());
    }

    /** Runs the main looper (where the audio listener hands on its blocks) until done. */
    private static void await(Callable<Boolean> done) throws Exception {
        // The deadline is 20 seconds. After it, the assertion fails with "timed out" instead of
        // letting the test hang.
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            // Idling the main looper on every pass lets posted results reach the listener. The
            // short sleep gives the worker threads time to run.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
    }

    @Test
    public void stopBeforeTheServiceConnectsUnbindsAndRecordsNothing() {
        Application app = RuntimeEnvironment.getApplication();
        TestMicrophone.install(app);
        // The live threads are captured first, so threads from earlier tests are not counted as
        // new.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        DMSManager dms = DMSManager.getInstance();
        assertTrue(dms.loadReadersConfigFromJSONString(CONFIG));
        assertTrue(dms.openSession(app, null, null, new DMSAudioSource()));
        dms.startAudioSource();
        // Stop is called right after start, before the main looper has delivered the service
        // connection. When idle delivers it afterwards, the test expects the binding to be
        // released and no recording thread to have started.
        dms.stopAudioSource();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(0, newRecordingThreads(before));
    }

    /** Recording threads started since before that still run. */
    private static int newRecordingThreads(Set<Thread> before) {
        int count = 0;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Thread.getAllStackTraces lists only live threads. An ended recording thread
            // therefore drops out of the count.
            if (t instanceof DMSAudioServiceThread && !before.contains(t)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void recordingThreadEndsOnReinitializeAndWithTheService() throws Exception {
        DMSAudioService service = Robolectric.setupService(DMSAudioService.class);
        DMSAudioService.AudioServiceClientBinder binder = (DMSAudioService.AudioServiceClientBinder) service.onBind(null);
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        assertTrue(binder.initialize(new DMSAudioConfiguration(1, 1)));
        // Initializing a second time must end the first recording thread, or the count at the end
        // would stay above zero.
        assertTrue(binder.initialize(new DMSAudioConfiguration(1, 1)));
        binder.startRecording();
        // Destroying the service must end the remaining thread. await polls until no new recording
        // thread is alive.
        service.onDestroy();
        await(() -> newRecordingThreads(before) == 0);
    }

    @Test
    @Config(shadows = BrokenMicrophone.class)
    public void microphoneThatCannotOpenLeavesTheThreadIdle() throws Exception {
        DMSAudioService.AudioServiceClientBinder binder = (DMSAudioService.AudioServiceClientBinder)
                Robolectric.setupService(DMSAudioService.class).onBind(null);
        assertTrue(binder.initialize(new DMSAudioConfiguration(1, 1)));
        binder.startRecording();
        try {
            // Because the recorder never initialises, the thread must settle into STOPPED rather
            // than keep retrying.
            await(() -> binder.getAudioState() == DMSAudioService.DMS_AudioState.STOPPED);
        } finally {
            // Releasing in finally frees the service's resources even if the wait times out.
            binder.release();
        }
    }

    /** A microphone that another app holds: the recorder is never initialised. */
    @Implements(AudioRecord.class)
    public static class BrokenMicrophone {
        @Implementation
        protected static int native_get_min_buff_size(int sampleRate, int channels, int format) {
            // A positive minimum buffer size lets the AudioRecord constructor go on to
            // native_setup.
            return 2048;
        }

        @Implementation
        protected int native_setup(Object record, Object attributes, int[] sampleRate, int channelMask,
                int channelIndexMask, int format, int bufferSize, int[] session, Parcel source, long nativeRecord,
                int maxSharedAudioHistoryMs, int halInputFlags) {
            return AudioRecord.ERROR;
        }
    }

    @Test
    public void overflowDropsTheQueuedAudio() throws Exception {
        final CountDownLatch go = new CountDownLatch(1);
        final AtomicInteger held = new AtomicInteger();
        final AtomicInteger overflows = new AtomicInteger();
        final List<String> heard = new CopyOnWriteArrayList<String>();
        // The diagnostics counts error results as overflows. While the latch is closed, it parks
        // each detector thread on its first block. After release, it collects the detected
        // payloads.
        DMSDiagnostics diagnostics = new DMSDiagnostics() {
            @Override
            public void onAudioResult(AudioReaderInfo result) {
                if (result.Error != null) {
                    overflows.incrementAndGet();
                } else if (go.getCount() > 0) {
                    // the detector waits, so the buffers fill up
                    held.incrementAndGet();
                    try {
                        go.await();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                } else if (result.Detected) {
                    heard.add(result.Payload.getValue());
                }
            }
        };
        DMSManager dms = DMSManager.getInstance();
        assertTrue(dms.loadReadersConfigFromJSONString(CONFIG));
        // The audio source's start and stop do nothing, so no microphone runs. All audio comes
        // from incomingAudioBufferBytes.
        assertTrue(dms.openSession(RuntimeEnvironment.getApplication(), null, diagnostics, new DMSIAudioSource() {
            @Override public void start() {}
            @Override public void stop() {}
        }));
        dms.startAudioSource();
        try {
            // the readers of earlier sessions share the buffers: each detector first takes one and waits
            int detectors = 0;
            for (Thread t : Thread.getAllStackTraces().keySet()) {
                // Each reader thread is an inner class of DMSIAudioNative, so this loop finds one
                // per detector from any session. Each detector is fed one silent 4096-byte block
                // to take and hold.
                if (t.getClass().getEnclosingClass() == DMSIAudioNative.class) {
                    dms.incomingAudioBufferBytes(new byte[4096], 4096);
                    detectors++;
                }
            }
            final int all = detectors;
            // Waiting until every detector holds its block ensures that later blocks can only pile
            // up in the shared buffers.
            await(() -> held.get() == all);
            // OLD blocks are pushed until the diagnostics reports an error, with a limit of 1000
            // blocks.
            for (int i = 0; i < 1000 && overflows.get() == 0; i++) {
                dms.incomingAudioBufferBytes(Arrays.copyOf("DMS:OLD;".getBytes(), 4096), 4096);
            }
            // END is queued after the overflow and must still be decoded once the detectors are
            // free.
            dms.incomingAudioBufferBytes(Arrays.copyOf("DMS:END;".getBytes(), 4096), 4096);
            go.countDown();
            await(() -> heard.contains("END"));
            // The pause lets any blocks still queued drain. The test then expects OLD exactly
            // once, so the blocks queued before the overflow are not each decoded.
            Thread.sleep(200);
            assertEquals(1, Collections.frequency(heard, "OLD"));
        } finally {
            // Opening the latch again in finally frees the parked detectors before the source
            // stops, even after a failure.
            go.countDown();
            dms.stopAudioSource();
        }
    }
}
