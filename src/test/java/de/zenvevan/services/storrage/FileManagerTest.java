/*
 * Tests FileManager's prefetching, AsyncTask downloads and system downloads against an HttpServer
 * on a free local port. The server counts hits per path, answers 404 for paths starting with
 * /missing, and holds /slow paths on the release latch until it opens or 10 seconds pass. Results
 * from main-thread callbacks only arrive after the main looper is idled, so the tests idle it or
 * poll with await.
 */
package de.zenvevan.services.storrage;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;

import com.squareup.picasso.Picasso;
import com.squareup.picasso.PicassoProvider;
import com.sun.net.httpserver.HttpServer;

import de.zenvevan.MainActivity;
import de.zenvevan.data.ImageSet;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.*;
import java.util.concurrent.*;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowNetworkInfo;

/** FileManager's jobs against a local HTTP server: /missing* is 404, /slow* waits for release. */
@RunWith(RobolectricTestRunner.class)
public class FileManagerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Written from the server's pool threads, hence a concurrent map; its keys show which paths
     * were actually requested.
     */
    private final Map<String, Integer> hits = new ConcurrentHashMap<>();
    /**
     * tearDown opens the latch so that /slow handlers still waiting return before the server
     * stops.
     */
    private final CountDownLatch release = new CountDownLatch(1);
    /**
     * Filled by listeners that run on the main thread, so this plain list is only touched from
     * that one thread.
     */
    private final List<Boolean> results = new ArrayList<>();
    private byte[] png;
    private HttpServer server;

    @Before
    public void setUp() throws Exception {
        // The host's part: Android starts Picasso's provider
        Robolectric.setupContentProvider(PicassoProvider.class);
        // The bytes every found path serves; download tests compare saved files against them byte
        // for byte.
        png = Base64.getDecoder().decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR4nGP4z8DwHwAFAAH/iZk9HQAAAABJRU5ErkJggg==");
        // Port 0 lets the system pick a free port, and url() reads it back from the bound address.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath();
            hits.merge(path, 1, Integer::sum);
            try {
                // A zero timeout returns at once, so only /slow paths wait.
                release.await(path.startsWith("/slow") ? 10 : 0, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            boolean missing = path.startsWith("/missing");
            // Length -1 sends a 404 with no body, while png.length sets the Content-Length that
            // lets a download reach 100 percent.
            exchange.sendResponseHeaders(missing ? 404 : 200, missing ? -1 : png.length);
            exchange.getResponseBody().write(missing ? new byte[0] : png);
            exchange.close();
        });
        server.start();
    }

    @After
    public void tearDown() {
        release.countDown();
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private ArrayList<ImageSet> imageSets(String... paths) {
        ArrayList<ImageSet> imageSets = new ArrayList<>();
        for (String path : paths) {
            imageSets.add(new ImageSet(url(path)));
        }
        return imageSets;
    }

    private void connect(int type) {
        // Replaces the shadow's active network, so Utils.isConnectedWifi sees the given type as
        // connected.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls at most 500 times at 20 ms, about 10 seconds, idling the main looper each time so
        // that posted callbacks run before the final assert.
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    private ProgressDialog dialog() {
        ProgressDialog dialog = new ProgressDialog(Robolectric.buildActivity(MainActivity.class).setup().get());
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        return dialog;
    }

    @Test
    public void saveSquareImagesPrefetchesOnWifiOnly() throws Exception {
        // On a mobile network no prefetch happens, which the exact key set checked at the end
        // confirms: /mobile.png is never hit.
        connect(ConnectivityManager.TYPE_MOBILE);
        FileManager.instance().saveSquareImages(imageSets("/mobile.png"));
        connect(ConnectivityManager.TYPE_WIFI);
        // A baseline, since the Picasso singleton keeps its decode count from earlier tests; the
        // wait is for exactly two more.
        int decoded = Picasso.get().getSnapshot().originalBitmapCount;
        FileManager.instance().saveSquareImages(imageSets("/a.png", "/b.png"));
        await(() -> Picasso.get().getSnapshot().originalBitmapCount == decoded + 2);
        assertEquals(Set.of("/a.png", "/b.png"), hits.keySet());
    }

    @Test
    public void stopCancelsPrefetchesStillRunning() throws Exception {
        connect(ConnectivityManager.TYPE_WIFI);
        // Ten requests that the server holds, so that some are still queued when the stop call
        // comes.
        FileManager.instance().saveSquareImages(imageSets("/slow0", "/slow1", "/slow2", "/slow3", "/slow4",
                "/slow5", "/slow6", "/slow7", "/slow8", "/slow9"));
        await(() -> !hits.isEmpty());
        FileManager.instance().stopPicassoImagesDownloadRequests();
        shadowOf(getMainLooper()).idle();
        // The sleeps let the cancellation settle and then give any request still queued time to
        // reach the server once it is released.
        Thread.sleep(500);
        release.countDown();
        Thread.sleep(700);
        // Requests cancelled before reaching the server never count a hit, so fewer than ten paths
        // appear.
        assertTrue(hits.size() < 10);
    }

    @Test
    public void downloadsWriteServedBytesIntoBothFolders() throws Exception {
        ProgressDialog dialog = dialog();
        // get() waits for doInBackground; the listener and the dismissal only run once the main
        // looper is idled below.
        FileManager.instance().downloadFile(url("/doc/report.pdf"), dialog, results::add).get(10, TimeUnit.SECONDS);
        FileManager.instance().downloadFileInternalStorage(url("/memo.txt"), dialog(), results::add).get(10, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(true, true), results);
        // Content-Length is known, so the last chunk publishes 100.
        assertEquals(100, dialog.getProgress());
        assertFalse(dialog.isShowing());
        File downloads = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The file name is the URL's last segment: downloadFile saves into files under public
        // Downloads, and downloadFileInternalStorage saves into files under the external cache.
        assertArrayEquals(png, Files.readAllBytes(new File(downloads, "files/report.pdf").toPath()));
        assertArrayEquals(png, Files.readAllBytes(new File(app.getExternalCacheDir(), "files/memo.txt").toPath()));
    }

    @Test
    public void missingFileFailsAndCancelledDownloadDismissesDialog() throws Exception {
        ProgressDialog dialog = dialog();
        // The 404 makes doInBackground return false, and onPostExecute passes that result to the
        // listener.
        FileManager.instance().downloadFile(url("/missing.pdf"), dialog, results::add).get(10, TimeUnit.SECONDS);
        shadowOf(getMainLooper()).idle();
        assertEquals(List.of(false), results);
        assertFalse(dialog.isShowing());

        ProgressDialog slowDialog = dialog();
        DownloadFileAsyncTask task = FileManager.instance().downloadFile(url("/slow.pdf"), slowDialog, results::add);
        // onPreExecute runs as soon as the task is executed, so the dialog already shows when
        // downloadFile returns.
        assertTrue(slowDialog.isShowing());
        await(() -> hits.containsKey("/slow.pdf"));
        task.cancel(true);
        // Opening the latch lets the held response go out; the task then sees the cancellation and
        // only onCancelled runs, so results gains no entry.
        release.countDown();
        await(() -> !slowDialog.isShowing());
        assertEquals(List.of(false), results);
    }

    @Test
    public void systemDownloadIsEnqueuedAndOpenedThroughContentUri() {
        // This overload enqueues a DownloadManager request into the app's external Downloads
        // directory and returns a content URI ending in downloads/ plus the given name.
        String uri = FileManager.instance().downloadFile(app, url("/guide.pdf"), "guide.pdf", "application/pdf");
        assertEquals("content://de.promptus.announce_curiousconsors.file_provider/downloads/guide.pdf", uri);
        ShadowDownloadManager.ShadowRequest request =
                shadowOf(shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0));
        assertEquals("application/pdf", request.getMimeType());
        assertEquals(Uri.fromFile(new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "guide.pdf")),
                request.getDestination());

        // An empty URI starts no activity.
        FileManager.instance().openDownloadedFile(app, "", "application/pdf");
        assertNull(shadowOf(app).getNextStartedActivity());
        FileManager.instance().openDownloadedFile(app, uri, "application/pdf");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(uri, intent.getDataString());
        assertEquals("application/pdf", intent.getType());
        // The flags must match exactly: read access for the viewer and a new task, because the
        // start comes from the application context.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags());
    }

    @Test
    public void identifierKeyIsTheConstantName() {
        // identifierKey returns the enum constant's name.
        assertEquals("HOTEL_ICON", FileManager.MediaContentType.HOTEL_ICON.identifierKey());
    }
}
