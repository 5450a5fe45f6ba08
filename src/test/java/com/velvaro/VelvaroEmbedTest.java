/*
 * Robolectric tests of VelvaroEmbed's static helpers. preloadContent installs a package from an
 * app asset through the engine and skips the install once it is present. isCompatible depends on
 * the camera feature and the device model. isCompatibleHighEnd also depends on the OpenGL ES
 * version reported by ActivityManager.
 */
package com.velvaro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ConfigurationInfo;

import com.talnelix.EngineCalls;
import com.talnelix.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VelvaroEmbedTest {

    @Test
    public void preloadedPackageIsInstalledOnce() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        String dir = app.getFilesDir().getAbsolutePath();
        // Installs the asset ui.mp3 as package welcome, version 3, under the app's files
        // directory.
        VelvaroEmbed.preloadContent(app, "ui.mp3", "welcome", 3);
        assertTrue(PackageManager.isPackageInstalled("welcome", dir, 3));
        // The version must match: version 4 of the same package counts as not installed.
        assertFalse(PackageManager.isPackageInstalled("welcome", dir, 4));
        // The package file was handed to the engine, which keeps it under the packages directory.
        assertEquals(new String(readAll(app.getAssets().open("ui.mp3"))),
                new String(Files.readAllBytes(new File(dir, "welcome.pkg").toPath())));

        EngineCalls.calls.clear();
        // The second call for the same name and version only queries the engine, which answers 1,
        // so no install calls follow.
        VelvaroEmbed.preloadContent(app, "ui.mp3", "welcome", 3);
        assertEquals("[isPackageInstalled(welcome, 3) = 1]", EngineCalls.calls.toString());
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Reads one byte at a time until read returns -1 at end of stream; the stream is not
        // closed.
        for (int b; (b = in.read()) != -1; ) out.write(b);
        return out.toByteArray();
    }

    @Test
    public void compatibleOnlyWithCameraAndUnlistedModel() {
        Context app = RuntimeEnvironment.getApplication();
        // Without the camera feature the device is rejected whatever the model.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", false);
        assertFalse(VelvaroEmbed.isCompatible(app));
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        assertTrue(VelvaroEmbed.isCompatible(app));
        // With the camera present, this model alone turns the result false.
        ShadowBuild.setModel("Nexus 9");
        assertFalse(VelvaroEmbed.isCompatible(app));
    }

    @Test
    public void highEndAlsoNeedsOpenGlEs2() {
        Context app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.camera", true);
        ConfigurationInfo gl = new ConfigurationInfo();
        // reqGlEsVersion keeps the major version in the upper 16 bits and the minor in the lower,
        // so 0x10001 is 1.1: enough for isCompatible but not for the high-end check.
        gl.reqGlEsVersion = 0x10001;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setDeviceConfigurationInfo(gl);
        assertTrue(VelvaroEmbed.isCompatible(app));
        assertFalse(VelvaroEmbed.isCompatibleHighEnd(app));
        // 0x20000 is 2.0. The test changes the same ConfigurationInfo object and expects the
        // high-end check to pass.
        gl.reqGlEsVersion = 0x20000;
        assertTrue(VelvaroEmbed.isCompatibleHighEnd(app));
    }
}
