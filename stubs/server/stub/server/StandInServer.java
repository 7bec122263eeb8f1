// Stand-in for the app's account and catalogue servers (with its update, image, media and translate hosts), for tests and the start runner.
package stub.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.security.KeyStore;
import java.util.HashMap;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;
import java.util.zip.DeflaterOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the account server and the catalogue servers. It binds
 * 127.0.0.1 on ephemeral ports and answers by path whatever the host name, so the app's own URLs
 * stay as they are: any POST is an account call (1-1-2, 1-1-3, 1-1-6; the sign is not checked);
 * GET /vod/category, /vod/tag, /vod/list?…, /vod/detail?id=N, …/update.json (over TLS only), /apk/FILE,
 * /img/NAME.png, /media/ID[-EPISODE].mp4 and /translate_a/single?…&tl=…&q=…
 * Static API (one server per class loader):
 * <ul>
 * <li>{@code start()}: starts it once; later calls do nothing. {@code stop()}: closes it (a new start
 * begins with no accounts).</li>
 * <li>{@code port()}, {@code url()} = "http://127.0.0.1:PORT"; {@code apiUrl()} = url() + "/api", the
 * account API: put {@code apiUrl() + ";"} in the app's HOST_KEY preference.</li>
 * <li>{@code proxy()}: points http.proxyHost/Port at it (the fixed http host names), https.proxyHost/Port
 * at its CONNECT tunnel to its HTTPS listener (translate.google.com, the update host), and javax.net.ssl.trustStore at
 * its self-signed certificate (surefire's argLine trusts it too). The default http.nonProxyHosts keeps
 * 127.* direct.</li>
 * <li>{@code registerCard(sn, password, days, paidMessage)}: the only way an account gets paid; pay
 * replies with paidMessage (give the app's own pay_success text).</li>
 * <li>{@code setNotice(text, seconds)}; {@code setTokenSeconds(seconds)}: token life (default 600). The app
 * beats every seconds - 120 above 120 s (122 gives 2 s), else right at expiry, which may miss it.</li>
 * <li>{@code addRelease(packageName, versionCode)}: an entry in update.json, its APK served from
 * data/PACKAGE-VERSION.apk (one ships: com.sotv.cr.vod-2.apk, versionCode 2).</li>
 * </ul>
 * Data beside it: data/account.json (account settings, the app's contact, notice, images, upgrades),
 * data/catalog.json, data/dictionary.json (translations), data/standin.p12 (key and self-signed
 * certificate for translate.google.com and www.vod-update.example, password "standin"), data/*.apk.
 */
public final class StandInServer {
    static final char[] KEY_PASSWORD = "standin".toCharArray();

    static HttpServer http;
    static HttpsServer https;
    static ServerSocket tunnel;
    static Accounts accounts;
    static Catalog catalog;
    static Path trustStore;

    private StandInServer() {
    }

    public static synchronized void start() {
        if (http != null)
            return;
        try {
            InetAddress loopback = InetAddress.getByName("127.0.0.1");
            http = HttpServer.create(new InetSocketAddress(loopback, 0), 0);
            http.createContext("/", StandInServer::handle);
            accounts = new Accounts(read("account.json").getAsJsonObject(), url());
            catalog = new Catalog(read("catalog.json").getAsJsonObject(), read("dictionary.json").getAsJsonObject());

            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (InputStream in = StandInServer.class.getResourceAsStream("data/standin.p12")) {
                keys.load(in, KEY_PASSWORD);
            }
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, KEY_PASSWORD);
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(kmf.getKeyManagers(), null, null);
            https = HttpsServer.create(new InetSocketAddress(loopback, 0), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            https.createContext("/", StandInServer::handle);

            tunnel = new ServerSocket(0, 50, loopback);
            Thread accept = new Thread(StandInServer::acceptTunnels, "stand-in tunnel");
            accept.setDaemon(true);
            accept.start();
            http.start();
            https.start();
        } catch (Exception e) {
            stop();
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static synchronized void stop() {
        if (http != null)
            http.stop(0);
        if (https != null)
            https.stop(0);
        try {
            if (tunnel != null)
                tunnel.close();
        } catch (IOException ignored) {
        }
        http = null;
        https = null;
        tunnel = null;
    }

    public static int port() {
        return http.getAddress().getPort();
    }

    public static String url() {
        return "http://127.0.0.1:" + port();
    }

    public static String apiUrl() {
        return url() + "/api";
    }

    /** Sends the JVM's http and https traffic for other hosts here, and trusts its certificate. */
    public static synchronized void proxy() throws IOException {
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(port()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(tunnel.getLocalPort()));
        if (trustStore == null) {
            trustStore = Files.createTempFile("standin", ".p12");
            trustStore.toFile().deleteOnExit();
            try (InputStream in = StandInServer.class.getResourceAsStream("data/standin.p12")) {
                Files.copy(in, trustStore, StandardCopyOption.REPLACE_EXISTING);
            }
        }
        System.setProperty("javax.net.ssl.trustStore", trustStore.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", new String(KEY_PASSWORD));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
    }

    public static void registerCard(String sn, String password, int days, String paidMessage) {
        accounts.registerCard(sn, password, days, paidMessage);
    }

    public static void setNotice(String text, int seconds) {
        accounts.setNotice(text, seconds);
    }

    public static void setTokenSeconds(int seconds) {
        accounts.setTokenSeconds(seconds);
    }

    public static void addRelease(String packageName, int versionCode) throws IOException {
        catalog.addRelease(packageName, versionCode);
    }

    static JsonElement read(String name) throws IOException {
        try (InputStream in = StandInServer.class.getResourceAsStream("data/" + name)) {
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        }
    }

    /** Routes by method and path; a proxied request carries the absolute URI, whose path is the same. */
    static void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> query = query(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                JsonElement body = JsonParser.parseString(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                if (body.isJsonObject())
                    json(ex, 200, accounts.answer(body.getAsJsonObject()));
                else
                    json(ex, 400, Accounts.reply(10001, "not a request", null));
            } else if (path.equals("/vod/category")) {
                json(ex, 200, catalog.categories());
            } else if (path.equals("/vod/tag")) {
                json(ex, 200, catalog.tags());
            } else if (path.equals("/vod/list")) {
                json(ex, 200, catalog.list(query));
            } else if (path.equals("/vod/detail")) {
                JsonObject detail = catalog.detail(query.getOrDefault("id", ""));
                json(ex, detail == null ? 404 : 200, detail == null ? Accounts.reply(10404, "no such movie", null) : detail);
            } else if (path.endsWith("/update.json") && ex instanceof HttpsExchange) {
                json(ex, 200, catalog.releases("https://" + ex.getRequestHeaders().getFirst("Host")));
            } else if (path.equals("/translate_a/single")) {
                json(ex, 200, catalog.translate(query.getOrDefault("q", ""), query.getOrDefault("tl", "")));
            } else if (path.startsWith("/img/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
            } else if (catalog.apk(path) != null) {
                send(ex, 200, "application/vnd.android.package-archive", catalog.apk(path));
            } else if (catalog.media(path) != null) {
                send(ex, 200, "video/mp4", catalog.media(path));
            } else {
                json(ex, 404, Accounts.reply(10404, "not found", null));
            }
        } catch (Exception e) {
            json(ex, 500, Accounts.reply(10500, String.valueOf(e), null));
        } finally {
            ex.close();
        }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    static void json(HttpExchange ex, int status, JsonElement body) throws IOException {
        send(ex, status, "application/json; charset=utf-8", body.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Always with Content-Length, never chunked (the APK download compares the two). */
    static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    /** A 27x40 PNG of one colour taken from the path, so posters tell apart. */
    static byte[] png(String path) throws IOException {
        int w = 27, h = 40, rgb = path.hashCode() & 0xffffff | 0x404040;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw, new Deflater())) {
            for (int y = 0; y < h; y++) {
                z.write(0);
                for (int x = 0; x < w; x++) {
                    z.write(rgb >> 16);
                    z.write(rgb >> 8);
                    z.write(rgb);
                }
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        byte[] header = {0, 0, 0, (byte) w, 0, 0, 0, (byte) h, 8, 2, 0, 0, 0};
        chunk(png, "IHDR", header);
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        CRC32 crc = new CRC32();
        byte[] name = type.getBytes(StandardCharsets.US_ASCII);
        crc.update(name);
        crc.update(data);
        writeInt(out, data.length);
        out.writeBytes(name);
        out.writeBytes(data);
        writeInt(out, (int) crc.getValue());
    }

    static void writeInt(ByteArrayOutputStream out, int v) {
        out.write(v >>> 24);
        out.write(v >>> 16);
        out.write(v >>> 8);
        out.write(v);
    }

    static void acceptTunnels() {
        ServerSocket server = tunnel;
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                Thread t = new Thread(() -> openTunnel(client), "stand-in tunnel");
                t.setDaemon(true);
                t.start();
            } catch (IOException ignored) {
            }
        }
    }

    /** A CONNECT proxy: whatever host:port is asked for, the bytes go to the HTTPS listener. */
    static void openTunnel(Socket client) {
        try (Socket c = client) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            int b;
            while (head.indexOf("\r\n\r\n") < 0 && (b = in.read()) >= 0)
                head.append((char) b);
            OutputStream out = c.getOutputStream();
            if (!head.toString().startsWith("CONNECT ")) {
                out.write("HTTP/1.1 405 Method Not Allowed\r\nContent-Length: 0\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                return;
            }
            try (Socket target = new Socket(InetAddress.getByName("127.0.0.1"), https.getAddress().getPort())) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                Thread back = new Thread(() -> pipe(target, c), "stand-in tunnel");
                back.setDaemon(true);
                back.start();
                pipe(c, target);
                back.join();
            }
        } catch (Exception ignored) {
        }
    }

    static void pipe(Socket from, Socket to) {
        try {
            from.getInputStream().transferTo(to.getOutputStream());
            to.shutdownOutput();
        } catch (IOException ignored) {
        }
    }
}
