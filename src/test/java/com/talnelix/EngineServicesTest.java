/*
 * Robolectric tests drive the engine-facing Android services and check the native calls they make,
 * as recorded in the static list EngineCalls.calls. The camera test feeds preview callbacks
 * through a fake SurfaceHolder. The Camera2 test opens several cameras right after creating them,
 * then reads their log output. The download tests fetch from a local HttpServer. EngineCalls.calls
 * is shared by every test, so each one clears it just before the step whose calls it compares.
 */
package com.talnelix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.hardware.Camera;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.sun.net.httpserver.HttpServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class EngineServicesTest {

    @Before
    public void loadEngine() {
        // The engine's libraries are loaded by the scene graph before the engine drives these services.
        SceneGraph.initialize(RuntimeEnvironment.getApplication(), "Velvaro");
    }

    @Test
    public void cameraPreviewFramesReachTheEngine() {
        Camera.CameraInfo back = new Camera.CameraInfo();
        back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        back.orientation = 90;
        // Gives the shadow Camera one back-facing camera at id 0, so the old camera API has a
        // camera to open.
        ShadowCamera.addCameraInfo(0, back);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SurfaceView preview = new SurfaceView(activity);
        // The GL view's renderer sets up the old-API camera on the preview surface.
        MySurface surface = new MySurface(activity, preview);
        SurfaceHolder holder = preview.getHolder();
        // Cleared after the view is built, so the comparison covers only calls made from the
        // surface callbacks onward.
        EngineCalls.calls.clear();
        // Plays each registered callback through create, then change to 640x480, as the platform
        // would; each callback is expected to hold an mCamera field.
        for (SurfaceHolder.Callback camera : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) {
            camera.surfaceCreated(holder);
            camera.surfaceChanged(holder, 0, 640, 480);
            Camera opened = ReflectionHelpers.getField(camera, "mCamera");
            // A 640x480 frame in the 4:2:0 preview layout takes 12 bits per pixel: 640 * 480 * 3 /
            // 2 = 460800 bytes, the length expected in processData.
            shadowOf(opened).invokePreviewCallback(new byte[640 * 480 * 3 / 2]);
        }
        surface.onPause();
        // Expected order: the dimensions arrive on surfaceChanged, then one frame, then pausing
        // closes the engine side and pauses it.
        assertEquals("[setCameraDimensions(640, 480), processData(460800, 0, 0), nativeClose(), nativeOnPause()]",
                EngineCalls.calls.toString());
    }

    @Test
    public void camera2CanOpenRightAfterItIsMade() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ShadowLog.clear();
        // Each camera starts its own thread: open races with that thread's start.
        for (int i = 0; i < 3; i++) {
            Camera2 camera = new Camera2(activity);
            camera.setActivity(activity);
            camera.open();
        }
        // Each camera thread looks for a back camera; this device has none.
        for (int i = 0; i < 500 && ShadowLog.getLogsForTag("ASG").size() < 3; i++) Thread.sleep(10);
        // ShadowLog was cleared beforehand, so only these three cameras' messages count.
        assertEquals(3, ShadowLog.getLogsForTag("ASG").stream().filter(l -> l.msg.equals("Unable to find suitable camera")).count());
    }

    /**
     * Starts a Download with id 7 and waits until setStatus(7, 2) or setStatus(7, 3) is recorded,
     * which are the final statuses in the expected results, giving up after about 5 s. It returns
     * a copy so that the next clear of the shared list cannot change it.
     */
    private static List<String> download(HttpServer server, String path) throws InterruptedException {
        EngineCalls.calls.clear();
        new Download(7, 5, "http://127.0.0.1:" + server.getAddress().getPort() + path).start();
        for (int i = 0; i < 500 && !EngineCalls.calls.toString().matches(".*setStatus\\(7, [23]\\).*"); i++) Thread.sleep(10);
        return new ArrayList<String>(EngineCalls.calls);
    }

    @Test
    public void downloadReportsStatusLengthAndData() throws Exception {
        // Port 0 lets the OS pick a free port, and download reads it back from getAddress().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/pkg", exchange -> {
            byte[] body = "hello".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
        try {
            // The body "hello" gives length 5, and its bytes appear in hex as 68656c6c6f. Expected
            // sequence: status 0, then the length, status 1, one data chunk, and status 3 at the
            // end.
            assertEquals("[setStatus(7, 0), setLength(7, 5), setStatus(7, 1), supplyData(7, 5, 68656c6c6f), setStatus(7, 3)]",
                    download(server, "/pkg").toString());
            // No context is registered for /missing, so the server answers 404, and the expected
            // calls are status 0 then status 2, with no length or data.
            assertEquals("[setStatus(7, 0), setStatus(7, 2)]", download(server, "/missing").toString());
        } finally {
            // Stopping in finally frees the port even when an assertion fails.
            server.stop(0);
        }
    }
}
