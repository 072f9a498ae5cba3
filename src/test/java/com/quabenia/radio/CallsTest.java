/*
 * Calls GetArrayAsyncTask, DownloadAsyncTask and RadioPreference from a bare Robolectric activity.
 * Each task is started, and then waitFor idles the main looper until the listener has handed back
 * a result. Requests go either to the shared server that RadioTest starts or to a local HttpServer
 * that serve opens for one test and stopOwnServer closes afterwards. The local server lets a test
 * script a single response, such as a compressed body or a connection that drops.
 */
package com.quabenia.radio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.util.Base64;

import com.quabenia.radio.apps.RadioPreference;
import com.quabenia.radio.asyncs.DownloadAsyncTask;
import com.quabenia.radio.asyncs.GetArrayAsyncTask;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

/** The public calls that the app's screens don't use, called as other code would, from an activity. */
public class CallsTest extends RadioTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    /**
     * Stays set after the first answer, so a second getArray in the same test would return the old
     * map at once.
     */
    private Map result;
    private HttpServer http;

    private Map getArray(String url) throws Exception {
        GetArrayAsyncTask task = new GetArrayAsyncTask(activity, 1, false);
        task.onGetArrayResultsData((value, code, status) -> result = value);
        task.execute(url);
        // waitFor fails the test after about 10 seconds if the listener never runs.
        waitFor(() -> result != null);
        return result;
    }

    @After
    public void stopOwnServer() {
        // Only tests that called serve have a server to stop. JUnit builds a fresh instance per
        // test, so http does not carry over between tests.
        if (http != null) http.stop(0);
    }

    /** A server on this machine that answers every request with the given text. */
    private String serve(String body) throws Exception {
        return serve(exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            // Sending the exact length makes this a fixed-length body instead of a chunked one.
            exchange.sendResponseHeaders(200, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        });
    }

    /** A server on this machine that answers every request with the given handler; gives its URL. */
    private String serve(HttpHandler handler) throws Exception {
        // Port 0 lets the system pick a free port, which getAddress then reports.
        http = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        http.createContext("/", handler);
        http.start();
        return "http://localhost:" + http.getAddress().getPort() + "/";
    }

    @Test
    public void getArrayHandsOnPlainArrayAsListOfMaps() throws Exception {
        // Answered by the shared server, whose language list has three entries with French second.
        // The boolean versionStatus must arrive as a Boolean, not as text.
        List data = (List) getArray("http://lists.radio.example/languages/?version=1.0").get("data");
        assertEquals(3, data.size());
        assertEquals("French", ((Map) data.get(1)).get("name"));
        assertEquals(true, ((Map) data.get(0)).get("versionStatus"));
    }

    @Test
    public void getArrayHandsOnCompressedArray() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Closing the gzip stream writes its trailer before the bytes are read. Without the close,
        // the body would be cut short and could not be unpacked.
        try (GZIPOutputStream gzip = new GZIPOutputStream(bytes)) {
            gzip.write("[{\"title\":\"Tarab\",\"tags\":[\"ar\",\"music\"]}]".getBytes(StandardCharsets.UTF_8));
        }
        // Sent as Base64 text of the GZIP bytes. The result must be the original array, with the
        // nested tags array turned into a list.
        List data = (List) getArray(serve(Base64.encodeToString(bytes.toByteArray(), Base64.DEFAULT))).get("data");
        assertEquals("Tarab", ((Map) data.get(0)).get("title"));
        assertEquals(Arrays.asList("ar", "music"), ((Map) data.get(0)).get("tags"));
    }

    @Test
    public void getArrayHandsOnObjectAsMap() throws Exception {
        // A top-level object comes back as the whole result map, not wrapped under data.
        assertEquals(Map.of("status", "ok"), getArray(serve("{\"status\":\"ok\"}")));
    }

    @Test
    public void getArrayReportsUnreachableServer() throws Exception {
        // With the shared server stopped, the request fails, yet the listener still gets called,
        // with a map from error to error.
        server.stop();
        assertEquals(Map.of("error", "error"), getArray("http://lists.radio.example/languages/"));
    }

    /** Downloads the URL with progress shown, and gives the file handed to the listener. */
    private File download(String url) throws Exception {
        List<File> got = new ArrayList<>();
        DownloadAsyncTask task = new DownloadAsyncTask(activity, 5);
        task.onDownResultsData(got::add);
        task.execute(url);
        // The dialog must already be showing right after execute, and it must be gone once the
        // listener has the file.
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        waitFor(() -> !got.isEmpty());
        assertFalse(progress.isShowing());
        // This is null when the download failed. ArrayList accepts null, so the wait still ends.
        return got.get(0);
    }

    @Test
    public void downloadSavesUrlIntoDcimWithProgress() throws Exception {
        // Points the public directories at the shadow external storage, so DCIM is a folder the
        // download can write to.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        dcim.mkdirs();
        File got = download("http://files.radio.example/radio.apk");
        assertEquals(new File(dcim, "radio.apk"), got);
        // The saved bytes must equal the apk in the server's data folder.
        assertArrayEquals(Files.readAllBytes(new File("stubs/server/data/radio.apk").toPath()), Files.readAllBytes(got.toPath()));

        // Headers go out for a body of unknown length, and then the connection breaks after part
        // of it. The listener must get null, not a partial file.
        assertNull(download(serve(exchange -> {
            exchange.sendResponseHeaders(200, 0);
            exchange.getResponseBody().write("the first part".getBytes(StandardCharsets.UTF_8));
            exchange.getResponseBody().flush();
            throw new IOException("the line drops before the rest");
        }) + "radio.apk"));
    }

    @Test
    public void radioPreferenceKeepsValuesAcrossInstances() {
        // The name picks the store, so a new RadioPreference built with the same name reads what
        // earlier instances wrote.
        RadioPreference prefs = new RadioPreference(activity, "settings");
        prefs.put("volume", 7);
        prefs.put("station", "Tarab");
        // A second put on the same key replaces the first value, so Chanson is expected below.
        prefs.put("station", "Chanson");
        prefs.remove("volume");
        RadioPreference again = new RadioPreference(activity, "settings");
        assertEquals("Chanson", again.get("station"));
        assertFalse(again.containsKey("volume"));
        again.removeAll();
        // removeAll empties the store for later instances too, and a missing key reads as null.
        assertNull(new RadioPreference(activity, "settings").get("station"));
    }
}
