package com.example.standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the app's PHP web service (URLCheck.php, LoginApiNew.php, Wlist.php, ...), which
 * can't be had here. An HTTPS server on 127.0.0.1:443 that keeps its data in memory, seeded from
 * standin-seed.txt, and answers every host the app names (the JVM's hosts file points them here).
 * It checks domains, users, passwords and the uid/key that a login hands out, and its writes change
 * what later calls return.
 */
public class StandIn {
    private static HttpsServer server;
    /** Seeded and written rows, by table name. */
    static final Map<String, List<Map<String, String>>> tables = new HashMap<>();
    /** uid -> key handed out by the last login of that user. */
    static final Map<String, String> sessions = new HashMap<>();

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        load();
        HttpsServer https;
        try {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        } catch (BindException alreadyServed) {
            return; // this JVM's stand-in is already running under another class loader
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        char[] password = System.getProperty("javax.net.ssl.trustStorePassword").toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("javax.net.ssl.trustStore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        https.setHttpsConfigurator(new HttpsConfigurator(tls));
        https.setExecutor(Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stand-in");
            t.setDaemon(true);
            return t;
        }));
        https.createContext("/", StandIn::handle);
        https.start();
        server = https;
    }

    static void load() throws IOException {
        tables.clear();
        sessions.clear();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                StandIn.class.getResourceAsStream("/standin-seed.txt"), StandardCharsets.UTF_8))) {
            String line;
            while ((line = in.readLine()) != null) {
                if (line.isBlank() || line.startsWith("#")) {
                    continue;
                }
                String[] parts = line.split("\\|");
                Map<String, String> row = new LinkedHashMap<>();
                for (int i = 1; i < parts.length; i++) {
                    int eq = parts[i].indexOf('=');
                    row.put(parts[i].substring(0, eq), parts[i].substring(eq + 1));
                }
                table(parts[0]).add(row);
            }
        }
    }

    static List<Map<String, String>> table(String name) {
        return tables.computeIfAbsent(name, k -> new ArrayList<>());
    }

    private static void handle(HttpExchange exchange) throws IOException {
        Map<String, String> params = new HashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), params);
        String path = exchange.getRequestURI().getPath();
        String body;
        int status = 200;
        synchronized (StandIn.class) {
            body = Endpoints.answer(path.substring(path.lastIndexOf('/') + 1), params);
        }
        if (body == null) {
            status = 404;
            body = "Not found";
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    static String newKey() {
        byte[] bytes = new byte[12];
        new SecureRandom().nextBytes(bytes);
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    /** {"settings":{"fields":[...]},"data":[rows]} with every value as a JSON string. */
    static String json(List<Map<String, String>> rows) {
        StringBuilder out = new StringBuilder("{\"settings\":{\"success\":\"1\",\"fields\":[");
        if (!rows.isEmpty()) {
            String sep = "";
            for (String field : rows.get(0).keySet()) {
                out.append(sep).append(quote(field));
                sep = ",";
            }
        }
        return out.append("]},\"data\":").append(array(rows)).append('}').toString();
    }

    /** [rows] with every value as a JSON string. */
    static String array(List<Map<String, String>> rows) {
        StringBuilder out = new StringBuilder("[");
        String sep = "";
        for (Map<String, String> row : rows) {
            out.append(sep).append('{');
            String inner = "";
            for (Map.Entry<String, String> e : row.entrySet()) {
                out.append(inner).append(quote(e.getKey())).append(':').append(quote(e.getValue()));
                inner = ",";
            }
            out.append('}');
            sep = ",";
        }
        return out.append(']').toString();
    }

    static String quote(String text) {
        StringBuilder out = new StringBuilder("\"");
        for (char c : (text == null ? "" : text).toCharArray()) {
            if (c == '"' || c == '\\') {
                out.append('\\').append(c);
            } else if (c < 0x20) {
                out.append(String.format("\\u%04x", (int) c));
            } else {
                out.append(c);
            }
        }
        return out.append('"').toString();
    }
}
