/*
 * Answers the app's HTTP clients with canned responses by acting as their proxy. start brings up
 * one plain and one TLS MockWebServer and points the JVM's http and https proxy properties at
 * them; shutdown clears those properties again. Tests add responses with route or its helpers
 * before the code under test runs. Each server's dispatcher rebuilds host plus path from a
 * request, records it in requested and looks it up in routes.
 */
package dkc.video.vcast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import okhttp3.Protocol;
import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;
import okhttp3.tls.HeldCertificate;

/**
 * The sites' stand-in for tests: the JVM's proxy settings route all http and https traffic of
 * the app's own OkHttp clients to two local servers (https through a CONNECT tunnel with a
 * certificate the JVM is made to trust). Pages are served by full URL; anything else is a 404.
 */
public final class SiteServer {
    /**
     * Each name goes into the certificate also as a wildcard, so TLS to these hosts and their
     * subdomains passes hostname checks.
     */
    private static final String[] DOMAINS = {"site.test", "youtube.com", "youtu.be", "googleapis.com",
            "vimeo.com", "vk.com", "facebook.com", "dailymotion.com", "rutube.ru", "megogo.net",
            "ustream.tv", "ustre.am", "twitch.tv", "peers.tv", "hdout.tv", "divan.tv"};
    private static final char[] PASSWORD = "changeit".toCharArray();

    static {
        Logger.getLogger(MockWebServer.class.getName()).setLevel(Level.WARNING);
    }

    /**
     * Keyed by host and path without scheme, so one route serves both servers. The map is
     * concurrent because dispatch runs on server threads while tests add routes.
     */
    private final Map<String, MockResponse> routes = new ConcurrentHashMap<>();
    /** Every URL asked for, in order. */
    public final List<String> requested = Collections.synchronizedList(new ArrayList<String>());
    private final MockWebServer http = new MockWebServer();
    private final MockWebServer https = new MockWebServer();

    public static SiteServer start() throws Exception {
        SiteServer server = new SiteServer();
        server.http.setDispatcher(server.dispatcher("http"));
        server.http.start();
        server.https.setDispatcher(server.dispatcher("https"));
        server.https.setProtocols(Collections.singletonList(Protocol.HTTP_1_1));
        // The true flag makes this server take a proxy CONNECT first and switch to TLS after it,
        // which is how clients tunnel https through a proxy.
        server.https.useHttps(sslContext().getSocketFactory(), true);
        server.https.start();
        // Set only once both servers are listening, since the ports are known only then.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.http.getPort()));
        System.setProperty("https.proxyHost", "127.0.0.1");
        System.setProperty("https.proxyPort", String.valueOf(server.https.getPort()));
        return server;
    }

    /**
     * The trust store properties stay set, because sslContext hands every later server the same
     * certificate.
     */
    public void shutdown() throws Exception {
        for (String key : new String[]{"http.proxyHost", "http.proxyPort", "https.proxyHost", "https.proxyPort"})
            System.clearProperty(key);
        http.shutdown();
        https.shutdown();
    }

    public void route(String url, MockResponse response) {
        routes.put(url.replaceFirst("^https?://", ""), response);
    }

    public void page(String url, String contentType, String body) {
        route(url, new MockResponse().setHeader("Content-Type", contentType).setBody(body));
    }

    public void html(String url, String body) {
        page(url, "text/html; charset=utf-8", body);
    }

    public void json(String url, String body) {
        page(url, "application/json", body);
    }

    private Dispatcher dispatcher(final String scheme) {
        return new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                if ("CONNECT".equals(request.getMethod()))
                    return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
                String host = request.getHeader("Host");
                // A plain proxy request carries the absolute URL in its request line.
                String target = request.getRequestLine().split(" ")[1];
                // Removes scheme and authority when present, so both kinds of request line reduce
                // to path and query; an empty remainder becomes '/'.
                String path = target.startsWith("http") ? target.replaceFirst("^https?://[^/]+", "") : target;
                if (path.isEmpty())
                    path = "/";
                // Default ports are dropped from Host so keys match routes registered without a
                // port, while other ports stay: Host h:443 with path /p gives h/p, but h:8080
                // gives h:8080/p.
                String key = host.replaceFirst(":(80|443)$", "") + path;
                requested.add(scheme + "://" + key);
                MockResponse response = routes.get(key);
                // An exact match wins. Failing that, the query is cut off, so a route for h/play
                // also answers h/play?id=5.
                if (response == null && key.contains("?"))
                    response = routes.get(key.substring(0, key.indexOf('?')));
                if (response == null)
                    return new MockResponse().setResponseCode(404);
                // Each request gets a clone, so a stored route is never altered; HEAD keeps the
                // headers but drops the body.
                if ("HEAD".equals(request.getMethod()))
                    return response.clone().setBody("");
                return response.clone();
            }

            // MockWebServer consults peek while reading tunnel requests, and reporting the upgrade
            // policy makes it start TLS after the first CONNECT.
            @Override
            public MockResponse peek() {
                return new MockResponse().setSocketPolicy(SocketPolicy.UPGRADE_TO_SSL_AT_END);
            }
        };
    }

    /**
     * One certificate per JVM: a client built once keeps the trust it was built with.
     */
    private static synchronized SSLContext sslContext() throws Exception {
        // The key file path lives in a system property rather than a static field, so it is shared
        // across the JVM even if this class is loaded more than once.
        String keyPath = System.getProperty("site.server.keys");
        if (keyPath == null) {
            HeldCertificate.Builder builder = new HeldCertificate.Builder().addSubjectAlternativeName("localhost");
            for (String domain : DOMAINS)
                builder.addSubjectAlternativeName(domain).addSubjectAlternativeName("*." + domain);
            HeldCertificate held = builder.build();
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            keys.setKeyEntry("site", held.keyPair().getPrivate(), PASSWORD, new Certificate[]{held.certificate()});
            KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            // The trust store holds only this self-signed certificate, so clients using the
            // default trust afterwards accept it and nothing else.
            trust.setCertificateEntry("site", held.certificate());
            File keyFile = File.createTempFile("site-server-keys", ".p12");
            File trustFile = File.createTempFile("site-server-trust", ".p12");
            keyFile.deleteOnExit();
            trustFile.deleteOnExit();
            try (OutputStream out = new FileOutputStream(keyFile)) {
                keys.store(out, PASSWORD);
            }
            try (OutputStream out = new FileOutputStream(trustFile)) {
                trust.store(out, PASSWORD);
            }
            // These properties affect only default trust managers created after this point.
            System.setProperty("javax.net.ssl.trustStore", trustFile.getAbsolutePath());
            System.setProperty("javax.net.ssl.trustStorePassword", new String(PASSWORD));
            System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
            keyPath = keyFile.getAbsolutePath();
            System.setProperty("site.server.keys", keyPath);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyPath)) {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(factory.getKeyManagers(), null, null);
        return context;
    }
}
