/*
 * Drives the AR viewer's screens under Robolectric against local fixtures. Before each test, setUp
 * starts an HTTP server on a free loopback port that serves the served map by path, registers
 * MediaProvider under the media authority, and clears the HistoryManager singleton so it binds to
 * the new application. Tests find views by name, take the intents the shadows record, and feed
 * results back with receiveResult. Background downloads, scans and encodings are awaited with
 * waitFor, which also advances the main looper. EngineCalls.calls shows what each screen told the
 * engine.
 */
package com.talnelix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;
import com.talnelix.AndroidSceneGraph.SceneGraph;
import com.talnelix.AndroidSceneGraph.SceneGraphActivity;
import com.talnelix.countrypicker.Country;
import com.talnelix.history.HistoryActivity;
import com.talnelix.history.HistoryManager;
import com.talnelix.history.HistoryManager.HistoryType;
import com.talnelix.history.TouchEntryParam;
import com.talnelix.history.TouchEntryTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The AR viewer's screens: history, snapshot and GIF share, save to device, video, permissions. */
@RunWith(RobolectricTestRunner.class)
public class ArScreensTest {

    private HttpServer server;
    /**
     * A concurrent map is used because the server's threads read it while a test writes new
     * entries.
     */
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    private String base;

    /** The media store's scanner, as the system's media provider answers it. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The scan returns the fixed content URI only for scan_file on a non-empty file. A missing
         * or empty file gets an empty bundle.
         */
        @Override public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/file/1"));
            return "scan_file".equals(method) && new File(arg).length() > 0 ? out : new Bundle();
        }
        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri u) { return null; }
        @Override public Uri insert(Uri u, ContentValues v) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the system choose a free port, which is read back into base.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer to send no body, which is used for a path that is
            // not served.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        // Registering under the MediaStore authority sends the app's media-store calls to
        // MediaProvider.
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // A missing icon file decodes to nothing, as on a device.
        ShadowBitmapFactory.setAllowInvalidImageData(false);
        // The history manager is one per process; each test has a fresh application.
        Field f = HistoryManager.class.getDeclaredField("mHistoryManager");
        f.setAccessible(true);
        f.set(null, null);
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Downloads and scans run on their own threads: a loaded machine may take a while.
        for (long end = System.nanoTime() + 60_000_000_000L; System.nanoTime() < end && !done.getAsBoolean(); ) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int id(String name) {
        // Ids are resolved by name under the fixed package com.callaria.popcorn.
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.callaria.popcorn");
    }

    private static List<String> titles(ListFragment list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each row shows the HierarchyTitle taken from its package's info.json.
            titles.add(((HistoryManager.Row) adapter.getItem(i)).metadata.hierarchyTitle);
        }
        return titles;
    }

    /** The pager's list of Recents (0) or Favorites (1). */
    private static ListFragment page(FragmentActivity a, int position) {
        // A FragmentPagerAdapter tags its pages as android:switcher followed by the pager id and
        // the position. The lookup gives null until that page has been created.
        return (ListFragment) a.getSupportFragmentManager().findFragmentById(id("erBaseActivityFragment"))
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + id("erHistoryFragmentPager") + ":" + position);
    }

    private static byte[] jpeg() {
        // The 2x2 bitmap of four colours is compressed as JPEG at quality 90.
        // urlIsDownloadedAndSavedToTheDevice compares the result of two calls, so it relies on the
        // output being the same each time.
        Bitmap b = Bitmap.createBitmap(new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF }, 2, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void touch(String path, String zap, long date) throws Exception {
        // get() blocks until the task has written the HISTORY entry with the given date.
        new TouchEntryTask().execute(new TouchEntryParam(RuntimeEnvironment.getApplication(), base + path, zap,
                HistoryType.HISTORY, new Date(date))).get();
    }

    @Test
    public void historyListsRecentsAndFavoritesAndReturnsTheChosenLink() throws Exception {
        // Metadata is served at each package URL followed by /info.json. Only Alpha has an icon.
        served.put("/a/info.json", "{\"HierarchyTitle\":\"Alpha\"}".getBytes());
        served.put("/b/info.json", "{\"HierarchyTitle\":\"Beta\"}".getBytes());
        byte[] icon = jpeg();
        served.put("/a/icon.jpg", icon);
        // The scene records each loaded package, and its favourite button marks the current one.
        SceneGraphActivity scene = scene();
        HistoryManager history = HistoryManager.get(scene);
        scene(scene).onPackageLoaded("zap://a", base + "/a");
        waitFor(() -> history.getEntry(base + "/a", HistoryType.HISTORY) != null);
        // The pause gives b a later time than a, so Recents, which lists the newest first, shows
        // Beta then Alpha.
        Thread.sleep(5);
        scene(scene).onPackageLoaded("zap://b", base + "/b");
        waitFor(() -> history.getEntry(base + "/b", HistoryType.HISTORY) != null);
        // Toggling favourites the current package, which is b.
        scene(scene).toggleFavorite();
        waitFor(() -> history.getEntry(base + "/b", HistoryType.FAVORITES) != null);

        scene(scene).openHistory();
        // The history screen is started for a result and is built here from that same intent.
        Intent open = shadowOf(scene).getNextStartedActivityForResult().intent;
        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class, open).setup().get();
        waitFor(() -> page(a, 0) != null && titles(page(a, 0)).equals(Arrays.asList("Beta", "Alpha")));
        // Favorites loads once the user swipes to it.
        ((ViewPager) a.findViewById(id("erHistoryFragmentPager"))).setCurrentItem(1);
        waitFor(() -> titles(page(a, 1)).equals(Arrays.asList("Beta")));
        // The shown rows fetch their icons from the metadata URL into the app's files.
        File icons = new File(a.getFilesDir(), ".ermetadata");
        // Only Alpha's icon is served, and Beta's icon request gets a 404, so exactly one file
        // appears.
        waitFor(() -> icons.list().length == 1);
        waitFor(() -> Arrays.equals(icon, readAll(icons.listFiles()[0])));
        ListView recents = page(a, 0).getListView();
        recents.performItemClick(null, 1, 1);
        assertTrue(a.isFinishing());
        shadowOf(scene).receiveResult(open, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        // Recents is launch method 5.
        assertTrue(EngineCalls.calls.contains("nativeStartLink(zap://a, 5)"));
    }

    @Test
    public void groupRowOpensItsNestedList() throws Exception {
        // The child's metadata names the group's URL as its parent, and the group has its own
        // info.json.
        served.put("/c/info.json", ("{\"HierarchyTitle\":\"Child\",\"Parent\":\"" + base + "/g\"}").getBytes());
        served.put("/g/info.json", "{\"HierarchyTitle\":\"Group\"}".getBytes());
        touch("/c", "zap://c", 1000);

        HistoryActivity a = Robolectric.buildActivity(HistoryActivity.class).setup().get();
        // The child's info.json names its group: the top level then shows the group alone.
        waitFor(() -> page(a, 0) != null && titles(page(a, 0)).equals(Arrays.asList("Group")));
        page(a, 0).getListView().performItemClick(null, 0, 0);
        // Tapping a group opens its list in place of the pager rather than finishing the screen.
        assertFalse(a.isFinishing());
        waitFor(() -> a.getSupportFragmentManager().findFragmentById(id("erBaseActivityFragment")) instanceof ListFragment);
        ListFragment nested = (ListFragment) a.getSupportFragmentManager().findFragmentById(id("erBaseActivityFragment"));
        waitFor(() -> titles(nested).equals(Arrays.asList("Child")));
        // While a group is open, the screen title is the group's title.
        assertEquals("Group", a.getTitle().toString());
        // Back leaves the group for the pager.
        a.findViewById(id("erLeftButton")).performClick();
        waitFor(() -> page(a, 0) != null);
        assertFalse(a.isFinishing());
    }

    @Test
    public void refreshOfAZapWithNoMetadataRowStillTellsTheListeners() throws Exception {
        served.put("/n/info.json", "{\"HierarchyTitle\":\"New\"}".getBytes());
        HistoryManager history = HistoryManager.get(RuntimeEnvironment.getApplication());
        CountDownLatch changed = new CountDownLatch(1);
        // The listener type is reached by name through reflection. A dynamic proxy counts down on
        // any call made to it.
        Class<?> type = Class.forName("com.talnelix.history.HistoryManager$ChangeListener");
        HistoryManager.class.getMethod("registerChangeListener", type).invoke(history, Proxy.newProxyInstance(
                type.getClassLoader(), new Class<?>[] { type }, (proxy, method, args) -> { changed.countDown(); return null; }));
        // The entry has only a metadata URL and no stored metadata row. Refreshing it must still
        // tell the listeners.
        HistoryManager.Entry entry = history.new Entry();
        entry.metadataUrl = base + "/n";
        history.refreshMetadata(entry);
        assertTrue(changed.await(60, TimeUnit.SECONDS));
    }

    private static byte[] readAll(File f) {
        try {
            // Any I/O error gives null. Arrays.equals then fails inside waitFor, and polling goes
            // on.
            return Files.readAllBytes(f.toPath());
        } catch (java.io.IOException e) {
            return null;
        }
    }

    private static File external(String name) {
        return new File(Environment.getExternalStorageDirectory(), name);
    }

    /** Answers the age check dialog with a birthday that many years ago and the country. */
    private static void answerAgeCheck(int years, String code) {
        Dialog d = ShadowDialog.getLatestDialog();
        Calendar c = Calendar.getInstance();
        ((DatePicker) d.findViewById(id("erAgeCheckDate"))).updateDate(c.get(Calendar.YEAR) - years, 0, 1);
        assertFalse(d.findViewById(id("erAgeCheckOK")).isEnabled());
        List<Country> all = Country.getAllCountries();
        int position = 0;
        while (!all.get(position).getCode().equals(code)) position++;
        ((ListView) d.findViewById(id("erAgeCheckCountryList"))).performItemClick(null, position, 0);
        d.findViewById(id("erAgeCheckOK")).performClick();
        assertFalse(d.isShowing());
    }

    private static HashMap<String, Integer> ages() {
        HashMap<String, Integer> ages = new HashMap<>();
        // The minimum age in FR is 16, so the answer of 20 passes and the answer of 14 is refused.
        ages.put("FR", 16);
        return ages;
    }

    private static SceneGraphActivity scene() {
        EngineCalls.calls.clear();
        // The deep link goes in under the launchdeeplink extra, and the call list is cleared first
        // so only this scene's calls are kept.
        Intent start = new Intent(RuntimeEnvironment.getApplication(), SceneGraphActivity.class).putExtra("launchdeeplink", "zap://code/1");
        return Robolectric.buildActivity(SceneGraphActivity.class, start).setup().get();
    }

    private static SceneGraph scene(SceneGraphActivity scene) {
        return (SceneGraph) scene.getSupportFragmentManager().findFragmentById(id("erFragmentContainer"));
    }

    private ActivityController<SnapshotShareActivity> snapshot() throws Exception {
        File jpg = external("snap.jpg");
        Files.write(jpg.toPath(), jpeg());
        // The snapshot is a real JPEG in external storage, handed over with the minimum-age map.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SnapshotShareActivity.class)
                .putExtra("snapshotfilename", jpg.getPath()).putExtra("minageforcountry", ages());
        return Robolectric.buildActivity(SnapshotShareActivity.class, i).setup();
    }

    @Test
    public void sceneSnapshotAsksForStorageThenIsSavedAndSharedAfterTheAgeCheck() throws Exception {
        SceneGraphActivity scene = scene();
        // A 2 by 2 RGBA frame needs 2 * 2 * 4 = 16 bytes.
        scene(scene).saveSnapshot(new byte[2 * 2 * 4], 2, 2, 1, "Look", "My zap", true, false, ages());

        // Storage is not granted yet: the permission screen asks first, then the JPEG is written.
        Intent ask = shadowOf(scene).getNextStartedActivityForResult().intent;
        assertEquals(PermissionsActivity.class.getName(), ask.getComponent().getClassName());
        // Granting the permission in the shadow and returning permissiongranted true lets the
        // scene write the JPEG and open the share screen.
        shadowOf(scene.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(scene).receiveResult(ask, Activity.RESULT_OK, new Intent().putExtra("permissiongranted", true));
        Intent open = shadowOf(scene).getNextStartedActivityForResult().intent;
        String jpg = open.getStringExtra("snapshotfilename");
        assertTrue(new File(jpg).length() > 0);

        SnapshotShareActivity a = Robolectric.buildActivity(SnapshotShareActivity.class, open).setup().get();
        // Activities started while the screen was built are discarded, so the next lookup sees
        // only what the share button starts.
        shadowOf(a).clearNextStartedActivities();
        a.findViewById(id("erSaveButton")).performClick();
        // Saving runs off the main thread, and erSaved becomes visible when it is done.
        waitFor(() -> a.findViewById(id("erSaved")).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, a.findViewById(id("erSharePleaseWait")).getVisibility());

        a.findViewById(id("erShareButton")).performClick();
        // Nothing starts until the age check has been answered.
        assertNull(shadowOf(a).getNextStartedActivity());
        answerAgeCheck(20, "FR");
        // The started intent wraps the share intent under EXTRA_INTENT, as Intent.createChooser
        // does.
        Intent share = shadowOf(a).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/jpeg", share.getType());
        // The file is shared through a file URI built from the snapshot's path.
        assertEquals(Uri.parse("file://" + jpg), share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("My zap", share.getStringExtra(Intent.EXTRA_TEXT));

        // Saved and shared: leaving keeps the file, and the engine hears both.
        a.onBackPressed();
        assertTrue(new File(jpg).exists());
        shadowOf(scene).receiveResult(open, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        assertTrue(EngineCalls.calls.contains("nativeOnSnapshotCallback(1, 1)"));
    }

    @Test
    public void shareIsRefusedUnderTheCountrysMinimumAge() throws Exception {
        SnapshotShareActivity a = snapshot().get();
        a.findViewById(id("erShareButton")).performClick();
        // At 14, the user is under FR's minimum of 16, so sharing is refused with an alert.
        answerAgeCheck(14, "FR");
        assertNull(shadowOf(a).getNextStartedActivity());
        assertEquals("Sharing not available", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The answer is kept: a second tap is refused without asking again.
        ShadowDialog.reset();
        a.findViewById(id("erShareButton")).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertNull(shadowOf(a).getNextStartedActivity());
        // Neither saved nor shared: leaving deletes the snapshot.
        a.onBackPressed();
        assertFalse(external("snap.jpg").exists());
    }

    @Test
    public void leftButtonWithoutSavingDeletesTheSnapshot() throws Exception {
        SnapshotShareActivity a = snapshot().get();
        // The left button finishes the screen and deletes the snapshot, because it was never
        // saved.
        a.findViewById(id("erLeftButton")).performClick();
        assertTrue(a.isFinishing());
        assertFalse(external("snap.jpg").exists());
    }

    @Test
    public void gifIsMadeFromTheEnginesFrames() throws Exception {
        // Two 4x3 RGBA frames, red then blue, shown 100 and 250 ms.
        byte[] frames = new byte[2 * 4 * 3 * 4];
        // Each frame has 4 * 3 = 12 pixels of 4 bytes, so the second frame starts at byte 48. Red
        // sets byte 0 of each first-frame pixel, and blue sets byte 2 of each second-frame pixel.
        for (int p = 0; p < 12; p++) {
            frames[p * 4] = (byte) 0xFF;
            frames[48 + p * 4 + 2] = (byte) 0xFF;
        }
        File raw = external("frames.raw");
        Files.write(raw.toPath(), frames);
        SceneGraphActivity scene = scene();
        // The frame file is passed with width 4, height 3, two frames and their delays.
        scene(scene).saveGif(raw.getPath(), 4, 3, 2, new int[] { 100, 250 }, "Look", "My zap", true, false, ages());
        // The GIF screen is started without asking for a result.
        Intent open = shadowOf(scene).getNextStartedActivity();
        GifShareActivity a = Robolectric.buildActivity(GifShareActivity.class, open).setup().get();
        // Encoding is finished once the please-wait view is hidden.
        waitFor(() -> a.findViewById(id("erSharePleaseWait")).getVisibility() == View.GONE);

        File[] gifs = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.endsWith(".gif"));
        byte[] gif = Files.readAllBytes(gifs[0].toPath());
        assertEquals("GIF89a", new String(gif, 0, 6));
        // The logical screen width and height are little-endian 16-bit values at bytes 6 to 9,
        // here 4 and 3.
        assertEquals(4, gif[6] & 0xFF | (gif[7] & 0xFF) << 8);
        assertEquals(3, gif[8] & 0xFF | (gif[9] & 0xFF) << 8);
        // Each frame's graphic control block carries its delay in hundredths of a second.
        List<Integer> delays = new ArrayList<>();
        for (int p = 0; p + 5 < gif.length; p++) {
            // A graphic control block starts with 0x21 0xF9 and a block size of 4. Its delay is
            // the little-endian pair three and four bytes further on, so 100 ms gives 10 and 250
            // ms gives 25.
            if (gif[p] == 0x21 && (gif[p + 1] & 0xFF) == 0xF9 && gif[p + 2] == 4) {
                delays.add(gif[p + 4] & 0xFF | (gif[p + 5] & 0xFF) << 8);
            }
        }
        assertEquals(Arrays.asList(10, 25), delays);
        // The file must end with the GIF trailer byte 0x3B.
        assertEquals(0x3B, gif[gif.length - 1]);

        // Leaving without saving drops the engine's frames and the GIF.
        a.onBackPressed();
        assertFalse(raw.exists() || gifs[0].exists());
    }

    @Test
    public void urlIsDownloadedAndSavedToTheDevice() throws Exception {
        served.put("/media/clip.jpg", jpeg());
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SaveToDevice.class).putExtra("url", base + "/media/clip.jpg");
        SaveToDevice a = Robolectric.buildActivity(SaveToDevice.class, i).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("Media saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // The saved file's name starts with Velvaro-Saved- and ends with the URL's extension.
        File[] saved = Environment.getExternalStorageDirectory().listFiles((d, n) -> n.startsWith("Velvaro-Saved-"));
        assertTrue(saved[0].getName().endsWith(".jpg"));
        assertArrayEquals(jpeg(), Files.readAllBytes(saved[0].toPath()));
        // The dialog's negative button finishes the screen once the looper has run.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(a.isFinishing());
    }

    @Test
    public void failedDownloadShowsTheErrorDialogAndRetries() throws Exception {
        // The path is not served yet, so the first download gets a 404 and shows the error dialog.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), SaveToDevice.class).putExtra("url", base + "/missing.mp4");
        SaveToDevice a = Robolectric.buildActivity(SaveToDevice.class, i).setup().get();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Unable to Download", shadowOf(error).getTitle().toString());

        // Serving the file now lets the retry started by the positive button succeed.
        served.put("/missing.mp4", new byte[] { 1, 2, 3 });
        error.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The test waits for a new dialog instance, because the error dialog stays the latest
        // until the retry ends.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != error);
        assertEquals("Media saved", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
        // After a successful retry, the screen stays open until the dialog is answered.
        assertFalse(a.isFinishing());
    }

    @Test
    public void videoScreenPlaysTheUrlAndFinishesOnCompletion() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), VideoDisplay.class).putExtra("videourl", base + "/v.mp4");
        VideoDisplay a = Robolectric.buildActivity(VideoDisplay.class, i).setup().get();
        android.widget.VideoView video = a.findViewById(id("erVideoView"));
        // The VideoView shadow records the URI set from the videourl extra.
        assertEquals(base + "/v.mp4", shadowOf(video).getVideoURIString());
        // Running the completion listener must finish the screen.
        shadowOf(video).getOnCompletionListener().onCompletion(null);
        assertTrue(a.isFinishing());
    }

    /** The user's answer to the permission request, as Android hands it back. */
    private static void answer(Activity a, int result) {
        // The pending request intent is consumed and answered with the platform's
        // permission-request extras, which hold the names and their results.
        Intent request = shadowOf(a).getNextStartedActivityForResult().intent;
        shadowOf(a).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE })
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[] { result }));
    }

    @Test
    public void permissionScreenRetriesAfterADenial() {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), PermissionsActivity.class)
                .putExtra("title", "Storage").putExtra("permission", Manifest.permission.WRITE_EXTERNAL_STORAGE);
        PermissionsActivity a = Robolectric.buildActivity(PermissionsActivity.class, i).setup().get();
        // After a denial, the screen shows the denied view and stays open.
        answer(a, android.content.pm.PackageManager.PERMISSION_DENIED);
        assertEquals(View.VISIBLE, a.findViewById(id("erPermissionDenied")).getVisibility());
        assertFalse(a.isFinishing());

        // Retry shows the trying view and asks again. A grant then finishes the screen with
        // permissiongranted true.
        a.findViewById(id("erPermissionRetryButton")).performClick();
        assertEquals(View.VISIBLE, a.findViewById(id("erPermissionTrying")).getVisibility());
        answer(a, android.content.pm.PackageManager.PERMISSION_GRANTED);
        assertTrue(a.isFinishing());
        assertTrue(shadowOf(a).getResultIntent().getBooleanExtra("permissiongranted", false));
    }
}
