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
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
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
import java.util.function.BooleanSupplier;

/** The AR viewer's screens: history, snapshot and GIF share, save to device, video, permissions. */
@RunWith(RobolectricTestRunner.class)
public class ArScreensTest {

    private HttpServer server;
    private final Map<String, byte[]> served = new ConcurrentHashMap<>();
    private String base;

    /** The media store's scanner, as the system's media provider answers it. */
    public static class MediaProvider extends ContentProvider {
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
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = served.get(exchange.getRequestURI().getPath());
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        Robolectric.setupContentProvider(MediaProvider.class, "media");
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
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        assertTrue(done.getAsBoolean());
    }

    private static int id(String name) {
        return RuntimeEnvironment.getApplication().getResources().getIdentifier(name, "id", "com.callaria.popcorn");
    }

    private static List<String> titles(ListFragment list) {
        List<String> titles = new ArrayList<>();
        ListAdapter adapter = list.getListAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            titles.add(((HistoryManager.Row) adapter.getItem(i)).metadata.hierarchyTitle);
        }
        return titles;
    }

    private static ListFragment page(FragmentActivity a, int position) {
        HistoryActivity h = (HistoryActivity) a;
        ListFragment nested = (ListFragment) h.getSupportFragmentManager().findFragmentById(id("erBaseActivityFragment"))
                .getChildFragmentManager().findFragmentByTag("android:switcher:" + id("erHistoryFragmentPager") + ":" + position);
        return nested;
    }

    private static byte[] jpeg() {
        Bitmap b = Bitmap.createBitmap(new int[] { 0xFFFF0000, 0xFF00FF00, 0xFF0000FF, 0xFFFFFFFF }, 2, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    private void touch(String path, String zap, long date) throws Exception {
        new TouchEntryTask().execute(new TouchEntryParam(RuntimeEnvironment.getApplication(), base + path, zap,
                HistoryType.HISTORY, new Date(date))).get();
    }

    @Test
    public void historyListsRecentsAndFavoritesAndReturnsTheChosenLink() throws Exception {
        served.put("/a/info.json", "{\"HierarchyTitle\":\"Alpha\"}".getBytes());
        served.put("/b/info.json", "{\"HierarchyTitle\":\"Beta\"}".getBytes());
        served.put("/a/icon.jpg", jpeg());
        touch("/a", "zap://a", 1000);
        touch("/b", "zap://b", 2000);
        assertTrue(HistoryManager.get(RuntimeEnvironment.getApplication())
                .toggleEntry(base + "/a", "zap://a", HistoryType.FAVORITES, new Date(3000)));

        ActivityController<HistoryActivity> c = Robolectric.buildActivity(HistoryActivity.class).setup();
        HistoryActivity a = c.get();
        waitFor(() -> page(a, 0) != null && titles(page(a, 0)).equals(Arrays.asList("Beta", "Alpha")));
        // Favorites loads once the user swipes to it.
        ((ViewPager) a.findViewById(id("erHistoryFragmentPager"))).setCurrentItem(1);
        waitFor(() -> titles(page(a, 1)).equals(Arrays.asList("Alpha")));
        // The icon comes from the metadata URL and lands on the row.
        ListView recents = page(a, 0).getListView();
        waitFor(() -> {
            View row = recents.getAdapter().getView(1, null, recents);
            return ((android.widget.ImageView) row.findViewById(id("erHistoryIcon"))).getDrawable()
                    instanceof android.graphics.drawable.BitmapDrawable;
        });

        recents.performItemClick(null, 0, 0);
        assertTrue(a.isFinishing());
        Intent result = shadowOf(a).getResultIntent();
        assertEquals("zap://b", result.getStringExtra("launchDeepLink"));
        assertEquals(0, result.getIntExtra("launchDeepLinkMethod", -1));
    }
}
