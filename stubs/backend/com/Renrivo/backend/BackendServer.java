// Stand-in for the app's servers (app, BarForce, order partner, accounts, account data, club pages, geocoder,
// info tapp): one HTTP (:80) and HTTPS (:443) server on 127.0.0.1 answering from stubs/backend/data.json.
package com.Renrivo.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class BackendServer {

    /** Directory of data.json, images/ and tls/ (relative to the project root, where tests run). */
    public static final File DIR = new File(System.getProperty("backend.dir", "stubs/backend"));
    /** Stops the copy of this JVM that holds the ports (another process's server is waited for instead). */
    private static final String STOP_PATH = "/__backend/stop/" + ProcessHandle.current().pid();

    private static HttpServer s_http;
    private static HttpsServer s_https;
    private static BackendFunctions s_functions;

    private BackendServer() {
    }

    /** Starts the server with fresh data (a running one only gets its data reset). */
    public static synchronized void start() throws Exception {
        s_functions = new BackendFunctions(new JSONObject(read(new File(DIR, "data.json"))));
        if (s_http != null) {
            return;
        }
        for (int i = 0; s_http == null; i++) {
            try {
                bind();
            } catch (BindException e) {
                if (i == 300) {
                    throw e;
                } else if (i == 0) {
                    askOtherCopyToStop();
                }
                Thread.sleep(100);
            }
        }
    }

    /** Another copy (another test sandbox of this JVM) may hold the ports: it stops on this request. */
    private static void askOtherCopyToStop() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL("http://127.0.0.1" + STOP_PATH).openConnection();
            connection.setRequestMethod("POST");
            connection.getResponseCode();
        } catch (IOException e) {
            // nobody answers: the ports are being released anyway
        }
    }

    public static synchronized void stop() {
        if (s_http != null) {
            s_http.stop(0);
            s_https.stop(0);
            s_http = null;
            s_https = null;
        }
    }

    /** The data the server runs on; tests read and change it (changes count at once). */
    public static JSONObject data() {
        return s_functions.data();
    }

    private static void bind() throws Exception {
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 50);
        } catch (IOException e) {
            http.stop(0);
            throw e;
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(new File(DIR, "tls/server.p12"))) {
            keyStore.load(in, "backend".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "backend".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS", "SunJSSE");
        ssl.init(kmf.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        for (HttpServer server : new HttpServer[] { http, https }) {
            server.createContext("/", BackendServer::handle);
            server.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "backend");
                t.setDaemon(true);
                return t;
            }));
            server.start();
        }
        s_http = http;
        s_https = https;
    }

    private static void handle(HttpExchange _exchange) throws IOException {
        try {
            String strHost = String.valueOf(_exchange.getRequestHeaders().getFirst("Host")).replaceFirst(":\\d+$", "");
            String strPath = _exchange.getRequestURI().getPath();
            byte[] body = readAll(_exchange.getRequestBody());
            if (strPath.startsWith("/__backend/stop/")) {
                send(_exchange, STOP_PATH.equals(strPath) ? 200 : 404, "text/plain", new byte[0]);
                if (STOP_PATH.equals(strPath)) {
                    new Thread(BackendServer::stop).start();
                }
                return;
            }
            if ("POST".equals(_exchange.getRequestMethod()) && !strPath.endsWith(".aspx")) {
                String strFunction = strPath.substring(strPath.lastIndexOf('/') + 1);
                JSONObject request = body.length == 0 ? new JSONObject() : new JSONObject(new String(body, StandardCharsets.UTF_8));
                JSONObject answer = s_functions.call(strHost, strPath.substring(0, strPath.lastIndexOf('/') + 1), strFunction, request);
                if (answer == null) {
                    send(_exchange, 404, "text/plain", "unknown function".getBytes(StandardCharsets.UTF_8));
                } else {
                    send(_exchange, 200, "application/json; charset=utf-8", ascii(answer));
                }
                return;
            }
            Map<String, String> query = query(_exchange.getRequestURI().getRawQuery());
            if (strPath.startsWith("/images/")) {
                byte[] image = s_functions.image(strPath.substring(8));
                send(_exchange, image == null ? 404 : 200, "image/" + (strPath.endsWith(".png") ? "png" : "jpeg"), image == null ? new byte[0] : image);
            } else if (strPath.startsWith("/SlitteFBapp/Apk/")) {
                byte[] apk = s_functions.apk(strPath.substring(17));
                send(_exchange, apk == null ? 404 : 200, "application/vnd.android.package-archive", apk == null ? new byte[0] : apk);
            } else if (strPath.equals("/maps/api/geocode/json")) {
                send(_exchange, 200, "application/json; charset=utf-8", s_functions.geocode(query.get("latlng")).toString().getBytes(StandardCharsets.UTF_8));
            } else if (strPath.endsWith("GetAccountData.aspx")) {
                String strPage = s_functions.accountDataPage(query.get("TobitAccessToken"));
                send(_exchange, strPage == null ? 401 : 200, "text/html; charset=utf-8",
                        (strPage == null ? "<html><body>Nicht angemeldet</body></html>" : strPage).getBytes(StandardCharsets.UTF_8));
            } else {
                String strPage = s_functions.page(strHost, strPath, query, new String(body, StandardCharsets.UTF_8));
                send(_exchange, strPage == null ? 404 : 200, "text/html; charset=utf-8",
                        (strPage == null ? "<html><body>Nicht gefunden</body></html>" : strPage).getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(_exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange _exchange, int _code, String _type, byte[] _body) throws IOException {
        _exchange.getResponseHeaders().set("Content-Type", _type);
        boolean bNoBody = _body.length == 0 || "HEAD".equals(_exchange.getRequestMethod());
        _exchange.sendResponseHeaders(_code, bNoBody ? -1 : _body.length);
        try (OutputStream out = _exchange.getResponseBody()) {
            if (!bNoBody) {
                out.write(_body);
            }
        }
    }

    /** JSON with every non-ASCII character escaped, so clients reading it in any charset get the same text. */
    private static byte[] ascii(JSONObject _json) {
        StringBuilder sb = new StringBuilder();
        for (char c : _json.toString().toCharArray()) {
            sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString().getBytes(StandardCharsets.US_ASCII);
    }

    private static Map<String, String> query(String _raw) throws IOException {
        Map<String, String> map = new HashMap<>();
        if (_raw != null) {
            for (String pair : _raw.split("&")) {
                int i = pair.indexOf('=');
                map.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
            }
        }
        return map;
    }

    static byte[] readAll(InputStream _in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = _in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    static String read(File _file) throws IOException {
        return new String(Files.readAllBytes(_file.toPath()), StandardCharsets.UTF_8);
    }

    static JSONArray array(JSONObject _object, String _key) {
        JSONArray array = _object.optJSONArray(_key);
        if (array == null) {
            array = new JSONArray();
            try {
                _object.put(_key, array);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        return array;
    }
}
