/*
 * Stand-in for the SDK's servers (login, order, config, zone, activation and data-collect hosts),
 * which can't be had here. One HTTP server on 127.0.0.1 that the code reaches as its HTTP proxy:
 * start() points http.proxyHost / http.proxyPort at it, so the code's own host names stay.
 * HTTPS goes through https.proxyHost / https.proxyPort: a CONNECT tunnel to the same handler
 * behind TLS, with a certificate that keytool makes for the hosts' names at start and that this
 * JVM's HttpsURLConnection is set to trust.
 * Every answer is computed from the request's own values; requests are recorded for the caller.
 */
package stubs.server;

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
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

public final class SdkServer {

    /** One request as the server saw it. */
    public static final class Request {
        public final String method;
        public final String host;
        public final String path;
        public final Map<String, String> params;

        Request(String method, String host, String path, Map<String, String> params) {
            this.method = method;
            this.host = host;
            this.path = path;
            this.params = params;
        }
    }

    private static final Pattern CONFIG = Pattern.compile("/config/(\\w+)-([\\w.]+)-(\\w+)-android\\.json");

    /** The names the certificate holds: the hosts that the code reaches over HTTPS. */
    private static final String NAMES = "dns:*.service-a.example,dns:*.service-b.example,"
            + "dns:*.sdk.service-c.example,dns:*.gamevendor.example,dns:*.mobilevendor.example";
    private static final char[] PASSWORD = "sdk-server".toCharArray();

    private final HttpServer server;
    private final HttpsServer tlsServer;
    private final ServerSocket tunnel;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final List<Request> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> zones = new ConcurrentHashMap<>();
    private final Set<String> downHosts = ConcurrentHashMap.newKeySet();
    private final Set<String> brokenHosts = ConcurrentHashMap.newKeySet();
    private final AtomicInteger orders = new AtomicInteger();

    private SdkServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.setExecutor(pool);
        SSLContext tls = tlsContext();
        tlsServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        tlsServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        tlsServer.createContext("/", this::handle);
        tlsServer.setExecutor(pool);
        tunnel = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.getSocketFactory());
    }

    /** Starts the server and makes it the HTTP and HTTPS proxy of this JVM. */
    public static SdkServer start() throws Exception {
        SdkServer stub = new SdkServer();
        stub.server.start();
        stub.tlsServer.start();
        stub.pool.execute(stub::acceptTunnels);
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(stub.server.getAddress().getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(stub.tunnel.getLocalPort()));
        return stub;
    }

    public void stop() throws IOException {
        server.stop(0);
        tlsServer.stop(0);
        tunnel.close();
    }

    /** Requests to this host get their connection closed, as an unreachable host would. */
    public void setDown(String host, boolean down) {
        if (down) {
            downHosts.add(host);
        } else {
            downHosts.remove(host);
        }
    }

    /** This host's answers are cut off halfway, as a broken upstream would send them. */
    public void setBroken(String host, boolean broken) {
        if (broken) {
            brokenHosts.add(host);
        } else {
            brokenHosts.remove(host);
        }
    }

    public List<Request> requests(String path) {
        List<Request> found = new CopyOnWriteArrayList<>();
        for (Request r : requests) {
            if (r.path.equals(path)) {
                found.add(r);
            }
        }
        return found;
    }

    private void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestURI().getHost();
        if (host == null) {
            host = String.valueOf(exchange.getRequestHeaders().getFirst("Host")).replaceAll(":\\d+$", "");
        }
        if (downHosts.contains(host)) {
            exchange.close();
            return;
        }
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
        requests.add(new Request(exchange.getRequestMethod(), host, path, params));
        try {
            if (path.equals("/ping")) {
                send(exchange, "text/plain", "pong".getBytes(StandardCharsets.UTF_8));
            } else if (path.equals("/download")) {
                send(exchange, "application/octet-stream", new byte[64 * 1024]);
            } else {
                byte[] body = answer(exchange.getRequestMethod(), host, path, params).toString().getBytes(StandardCharsets.UTF_8);
                send(exchange, "application/json; charset=utf-8",
                        brokenHosts.contains(host) ? Arrays.copyOf(body, body.length / 2) : body);
            }
        } catch (Exception e) {
            byte[] body = ("{\"code\":500,\"detail\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(500, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        }
    }

    /** A key pair and certificate from keytool; the same store serves the key and the trust. */
    private static SSLContext tlsContext() throws Exception {
        File store = new File(Files.createTempDirectory("sdk-server").toFile(), "server.p12");
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool",
                "-genkeypair", "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2",
                "-dname", "CN=sdk-server", "-ext", "SAN=" + NAMES, "-storetype", "PKCS12",
                "-keystore", store.getPath(), "-storepass", new String(PASSWORD))
                .redirectErrorStream(true).start();
        String output = new String(readAll(keytool.getInputStream()), StandardCharsets.UTF_8);
        if (keytool.waitFor() != 0) {
            throw new IOException("keytool: " + output);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, PASSWORD);
        }
        store.delete();
        store.getParentFile().delete();
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        TrustManagerFactory trustManagers = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trustManagers.init(keys);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), trustManagers.getTrustManagers(), null);
        return tls;
    }

    /** The HTTPS proxy: answers each CONNECT, then passes the bytes both ways to the TLS server. */
    private void acceptTunnels() {
        while (!tunnel.isClosed()) {
            try {
                Socket client = tunnel.accept();
                pool.execute(() -> connect(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void connect(Socket client) {
        try (Socket c = client; Socket upstream = new Socket("127.0.0.1", tlsServer.getAddress().getPort())) {
            InputStream in = c.getInputStream();
            StringBuilder head = new StringBuilder();
            while (head.indexOf("\r\n\r\n") < 0) {
                int b = in.read();
                if (b < 0) {
                    return;
                }
                head.append((char) b);
            }
            c.getOutputStream().write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
            pool.execute(() -> pipe(upstream, c));
            pipe(c, upstream);
        } catch (IOException e) {
            // the client or the TLS server went away
        }
    }

    private static void pipe(Socket from, Socket to) {
        try {
            InputStream in = from.getInputStream();
            OutputStream out = to.getOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = in.read(buf)) != -1) {
                out.write(buf, 0, n);
                out.flush();
            }
            to.shutdownOutput();
        } catch (IOException e) {
            // the other side closed
        }
    }

    private JSONObject answer(String method, String host, String path, Map<String, String> p) throws Exception {
        JSONObject out = new JSONObject();
        Matcher config = CONFIG.matcher(path);
        if (path.equals("/service/v2/login")) {
            String openid = p.get("openid");
            if (!isNumber(p.get("game_id")) || isEmpty(openid) || isEmpty(p.get("token"))) {
                return out.put("code", 1).put("detail", "login refused");
            }
            String uid = p.get("channel_id") + "_" + openid;
            out.put("code", 0).put("token", sha(uid + ":" + p.get("token")).substring(0, 32));
            out.put("sign", sha(uid + ":" + p.get("game_id")));
            out.put("entity", new JSONObject().put("openid", uid).put("account", "acc_" + openid));
        } else if (path.equals("/api/account/login")) {
            String account = p.get("account");
            if (!isNumber(p.get("game_id")) || isEmpty(account) || isEmpty(p.get("session_id"))) {
                return out.put("code", 1).put("detail", "login refused");
            }
            out.put("code", 0).put("uid", String.valueOf(Math.abs((p.get("channel") + account).hashCode())));
            out.put("account", account).put("token", sha(account + ":" + p.get("session_id")).substring(0, 32));
            out.put("auth_code", sha("auth:" + account).substring(0, 16));
        } else if (path.equals("/service/create")) {
            String amount = p.get("amount");
            if (!isNumber(p.get("game_id")) || isEmpty(amount) || Double.parseDouble(amount) <= 0) {
                return out.put("code", 2).put("detail", "amount and game_id are needed");
            }
            out.put("code", 0).put("order_id", p.get("game_id") + "-" + orders.incrementAndGet());
        } else if (config.matches()) {
            String game = config.group(1);
            String channel = config.group(3);
            String base = "http://" + host;
            out.put("extra", new JSONObject().put("bbs_url", "http://bbs.example/" + game)
                    .put("waigua_config", "com.cheat.speed" + game + "_com.cheat.map" + game));
            out.put("channel_config", new JSONObject().put("qq_group_key", "qq" + game + "x" + channel));
            out.put("net_detect_config", new JSONObject().put("r", "1")
                    .put("p", new JSONArray().put(base + "/ping"))
                    .put("d", new JSONArray().put(base + "/download")));
        } else if (path.equals("/game/area-log")) {
            String key = p.get("openid") + "|" + p.get("game_id");
            if (method.equals("POST")) {
                zones.put(key, String.valueOf(p.get("zone_id")));
                out.put("code", 0);
            } else if (zones.containsKey(key)) {
                out.put("code", 0).put("zone_id", zones.get(key));
            } else {
                out.put("code", 3).put("detail", "no zone saved");
            }
        } else {
            // activation, data-collect report and anything else: accepted
            out.put("code", 0);
        }
        return out;
    }

    private static void send(HttpExchange exchange, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static Map<String, String> parse(String query) throws IOException {
        Map<String, String> params = new ConcurrentHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) != -1) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean isNumber(String s) {
        return s != null && s.matches("\\d+");
    }

    private static String sha(String text) throws Exception {
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8))) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }
}
