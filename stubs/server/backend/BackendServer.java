/*
 * Backend replacement: a small HTTP server standing in for the app's publisher site, which is not to
 * be had here. Started with a data folder and a port:
 *
 *     java stubs/server/backend/BackendServer.java stubs/server/data 8080
 *
 * it answers get_all_magazines.php and get_all_coupons.php with {"SUCCESS":1,"DATA":[...]} from the
 * folder's magazines.json and coupons.json, register_email.php (email, location) and register.php
 * (token) with SUCCESS 1 when every field came, recording them in registered.txt, and SUCCESS 0
 * otherwise, and any other name from the folder's files/ with its Content-Length. The folder is read
 * on each request and each request is logged. The app reaches it through the JVM's http.proxyHost
 * and http.proxyPort, so requests come with the whole URL; only the last part of the path counts.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.LinkedHashMap;
import java.util.Map;

public class BackendServer {

    public static void main(String[] args) throws IOException {
        HttpServer server = start(new File(args[0]), Integer.parseInt(args[1]));
        System.out.println("Backend replacement serving " + args[0] + " on port " + server.getAddress().getPort());
    }

    /** Starts the server on 127.0.0.1; port 0 takes a free one. */
    public static HttpServer start(File data, int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", exchange -> {
            try {
                handle(data, exchange);
            } finally {
                exchange.close();
            }
        });
        server.start();
        return server;
    }

    private static void handle(File data, HttpExchange exchange) throws IOException {
        String name = exchange.getRequestURI().getPath().replaceAll(".*/", "");
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            if (pair.contains("=")) {
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), URLDecoder.decode(kv[1], "UTF-8"));
            }
        }
        System.out.println("[backend] " + exchange.getRequestMethod() + " " + exchange.getRequestURI() + (form.isEmpty() ? "" : " " + form));

        int status = 200;
        String type = "application/json";
        byte[] reply;
        switch (name) {
            case "get_all_magazines.php":
            case "get_all_coupons.php":
                String list = new String(Files.readAllBytes(new File(data, name.substring(8, name.length() - 4) + ".json").toPath()), StandardCharsets.UTF_8);
                reply = ("{\"SUCCESS\":1,\"DATA\":" + list + "}").getBytes(StandardCharsets.UTF_8);
                break;
            case "register_email.php":
                reply = register(data, form, "email", "location");
                break;
            case "register.php":
                reply = register(data, form, "token");
                break;
            default:
                File file = new File(new File(data, "files"), name);
                if (name.isEmpty() || !file.isFile()) {
                    status = 404;
                    type = "text/plain";
                    reply = "not found".getBytes(StandardCharsets.UTF_8);
                } else {
                    type = name.endsWith(".pdf") ? "application/pdf" : name.endsWith(".png") ? "image/png" : "application/octet-stream";
                    reply = Files.readAllBytes(file.toPath());
                }
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, reply.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(reply);
        }
    }

    private static byte[] register(File data, Map<String, String> form, String... fields) throws IOException {
        int success = 1;
        for (String field : fields) {
            String value = form.get(field);
            if (value == null || value.trim().isEmpty()) {
                success = 0;
            }
        }
        if (success == 1) {
            Files.write(new File(data, "registered.txt").toPath(), (form + "\n").getBytes(StandardCharsets.UTF_8),
                    StandardOpenOption.CREATE, StandardOpenOption.APPEND);
        }
        return ("{\"SUCCESS\":" + success + "}").getBytes(StandardCharsets.UTF_8);
    }
}
