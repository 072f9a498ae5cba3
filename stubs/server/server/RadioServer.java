/*
 * Stand-in for the radio's servers (update hosts, language list, station lists and the APK), a
 * small HTTP server on this machine that the tests and the start command run. start() points the
 * JVM's proxy settings (http and https) at it; that is the only thing that sends the app here.
 * It answers from the data folder beside it (stubs/server/data): radio.properties and one station
 * list a language under stations/. HTTPS tunnels can't be had here: the JDK's server drops a
 * CONNECT, so an https host fails at once.
 */
package server;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class RadioServer {
    // the same key and IV as com.quabenia.radio.utils.MCrypt
    private static final String IV = "q8Radio-IV-2016x";
    private static final String SECRET_KEY = "q8Radio-Key-16by";

    /** radio.properties: version (newest), apk (file name), languages, devices (empty: all), message. */
    public final Properties settings = new Properties();
    /** The paths asked for, in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final File dir;
    private HttpServer http;

    public RadioServer(File dir) throws IOException {
        this.dir = dir;
        try (FileReader reader = new FileReader(new File(dir, "radio.properties"))) {
            settings.load(reader);
        }
    }

    public void start() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        http.createContext("/", this::handle);
        http.start();
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "localhost");
            System.setProperty(scheme + ".proxyPort", String.valueOf(http.getAddress().getPort()));
        }
    }

    public void stop() {
        http.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        requests.add(exchange.getRequestMethod() + " " + path);
        Map<String, String> query = new HashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            query.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host");
        byte[] body = null;
        if (path.equals("/Nuc7RtVp/")) {
            body = encrypt("{\"vod\":{\"host\":\"" + base + "/languages/\"}}");
        } else if (path.equals("/languages/")) {
            body = languages(base, query).getBytes(StandardCharsets.UTF_8);
        } else if (path.startsWith("/stations/") || path.equals("/" + settings.getProperty("apk"))) {
            File file = new File(dir, path.substring(1) + (path.startsWith("/stations/") ? ".json" : ""));
            if (file.isFile()) body = Files.readAllBytes(file.toPath());
        }
        if (body == null) {
            exchange.sendResponseHeaders(404, -1);
        } else {
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private String languages(String base, Map<String, String> query) {
        List<Map<String, Object>> list = new ArrayList<>();
        String devices = settings.getProperty("devices", "");
        if (!devices.isEmpty() && !Arrays.asList(devices.split(",")).contains(query.get("mac"))) {
            list.add(Map.of("message", settings.getProperty("message")));
            return new Gson().toJson(list);
        }
        for (String name : settings.getProperty("languages").split(",")) {
            Map<String, Object> entry = new LinkedHashMap<>();
            if (list.isEmpty()) {
                boolean current = compareVersions(query.getOrDefault("version", "0"), settings.getProperty("version")) >= 0;
                entry.put("versionStatus", current);
                if (!current) entry.put("url", base + "/" + settings.getProperty("apk"));
            }
            entry.put("name", name);
            entry.put("download", base + "/stations/" + name);
            list.add(entry);
        }
        return new Gson().toJson(list);
    }

    private static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int d = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (d != 0) return d;
        }
        return 0;
    }

    /** AES/CBC of the text padded with zero bytes to whole blocks, as hex. */
    private static byte[] encrypt(String text) throws IOException {
        try {
            byte[] plain = text.getBytes(StandardCharsets.UTF_8);
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                    new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
            StringBuilder hex = new StringBuilder();
            for (byte b : cipher.doFinal(Arrays.copyOf(plain, (plain.length + 15) / 16 * 16))) {
                hex.append(String.format("%02x", b));
            }
            return hex.toString().getBytes(StandardCharsets.UTF_8);
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
