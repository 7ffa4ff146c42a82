/*
 * Stand-in for the dealer web service, which cannot be had here: a small working replacement,
 * JDK only. Run as `java stubs/DealerServer.java PORT DATAFILE`. It answers
 * GET .../getDealerDetailsByUserId?userId=ID under any client URL (the app reaches it
 * through the JVM proxy setting) by looking ID up in DATAFILE, one dealer a line:
 * userId|name|phoneLockScreen|imei|shop|dealerQRImage. Found: status "S" and the dealer; not found: "F".
 */
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class DealerServer {

    public static void main(String[] args) throws Exception {
        Path dataFile = Path.of(args[1]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        server.createContext("/", exchange -> {
            String query = exchange.getRequestURI().getRawQuery();
            String userId = "";
            for (String pair : query == null ? new String[0] : query.split("&")) {
                if (pair.startsWith("userId=")) {
                    userId = URLDecoder.decode(pair.substring(7), StandardCharsets.UTF_8);
                }
            }
            String body = "{\"status\":\"F\",\"message\":" + json("No dealer for user id " + userId) + ",\"data\":null}";
            for (String line : Files.readAllLines(dataFile)) {
                String[] f = line.split("\\|", -1);
                if (f.length == 6 && f[0].equals(userId)) {
                    body = "{\"status\":\"S\",\"message\":\"Success\",\"data\":{\"name\":" + json(f[1])
                            + ",\"phoneLockScreen\":" + json(f[2]) + ",\"imei\":" + json(f[3])
                            + ",\"shop\":" + json(f[4]) + ",\"dealerQRImage\":" + json(f[5]) + "}}";
                }
            }
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
            System.out.println(exchange.getRequestURI() + " -> " + body);
        });
        server.start();
        System.out.println("DealerServer on 127.0.0.1:" + args[0] + " with " + dataFile);
    }

    private static String json(String value) {
        return "\"" + value.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
