/*
 * Checks that FileReader.readFile returns a whole asset as a direct buffer. The test writes a
 * temporary APK zip holding one 150000-byte asset and builds an AssetManager from it. GameActivity
 * returns that manager from getAssets, so the reader sees it once the activity is set up.
 */
package com.cydevan.fusion;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.res.ApkAssets;
import android.content.res.AssetManager;

import com.cydevan.rcs.CydevanUnityActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class FileReaderTest {

    /** The game's activity with one asset package of the test's own. */
    public static class GameActivity extends CydevanUnityActivity {
        /**
         * Static because Robolectric creates the activity itself; the test sets it before building
         * the activity.
         */
        static AssetManager assets;

        @Override
        public AssetManager getAssets() {
            return assets;
        }
    }

    @Test
    public void readsAWholeAssetIntoADirectBuffer() throws Exception {
        byte[] level = new byte[150000];
        // A repeating byte pattern, so a chunk that is lost or out of place fails the comparison;
        // for example, i = 9 gives (byte) 279 = 23.
        for (int i = 0; i < level.length; i++) level[i] = (byte) (i * 31);
        File apk = File.createTempFile("assets", ".apk");
        ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk));
        // An APK's assets live under the assets/ prefix, which the asset name given to readFile
        // leaves out.
        zip.putNextEntry(new ZipEntry("assets/levels/1.bin"));
        zip.write(level);
        zip.close();
        GameActivity.assets = new AssetManager.Builder().addApkAssets(ApkAssets.loadFromPath(apk.getPath())).build();
        Robolectric.buildActivity(GameActivity.class).setup();

        ByteBuffer read = FileReader.readFile("levels/1.bin");
        assertTrue(read.isDirect());
        // The buffer comes back unflipped: its position marks the end of the data, so it must
        // equal the asset's length before flip turns it into the readable range.
        assertEquals(level.length, read.position());
        read.flip();
        byte[] got = new byte[read.remaining()];
        read.get(got);
        assertArrayEquals(level, got);
    }
}
