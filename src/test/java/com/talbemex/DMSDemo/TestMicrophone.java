/*
 * Sets up a fake microphone for a Robolectric test. It creates the real DMSAudioService and
 * registers its binder, so a bind request from the application connects to that service. It then
 * replaces the source behind every shadowed AudioRecord read with one that pulls text from a
 * shared queue. Tests get that queue back from install and feed audio by adding byte arrays to it.
 */
package com.talbemex.DMSDemo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;

import java.util.Arrays;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAudioRecord;

/** The microphone of a run: the audio service bound, and silence with one queued text per read (about 40 ms). */
public class TestMicrophone {
    /**
     * Call this before anything binds the service or opens a recorder. Both the bind answer and
     * the source provider are read when those things happen.
     */
    public static Queue<byte[]> install(Application app) {
        DMSAudioService service = Robolectric.setupService(DMSAudioService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, DMSAudioService.class),
                service.onBind(null));
        final Queue<byte[]> mic = new ConcurrentLinkedQueue<byte[]>();
        // The provider ignores the record and returns the same source for every recorder. As a
        // result, all recorders in the run share the one queue.
        ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // The sleep paces reads like a real recorder. It also keeps the polling loop
                    // from spinning.
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    // Restoring the interrupt flag lets the recording thread still see that it was
                    // asked to stop.
                    Thread.currentThread().interrupt();
                }
                // The whole requested range is zeroed first. A read with no queued text, and the
                // tail after a short text, therefore hold silence rather than the bytes left from
                // the previous read.
                Arrays.fill(data, offset, offset + size, (byte) 0);
                byte[] text = mic.poll();
                if (text != null) {
                    // The text must fit in size bytes, or arraycopy throws
                    // IndexOutOfBoundsException.
                    System.arraycopy(text, 0, data, offset, text.length);
                }
                return size;
            }
        });
        return mic;
    }
}
