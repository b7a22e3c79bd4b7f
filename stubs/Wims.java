/*
 * STAND-IN for the campus unit service and the web proxy in front of it, which cannot be reached
 * from this machine. A JDK single-file program with no dependencies:
 *
 *     java stubs/Wims.java PORT UNITS_URL UNITS_FILE
 *
 * Sent a GET for UNITS_URL (the setting wims.units), as a proxy or directly, it answers the JSON
 * list in UNITS_FILE; any other address gets 404.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Paths;

public class Wims {

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(args[0]);
        String unitsPath = URI.create(args[1]).getPath();
        byte[] units = Files.readAllBytes(Paths.get(args[2]));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", (HttpExchange exchange) -> {
            boolean found = exchange.getRequestMethod().equals("GET")
                    && exchange.getRequestURI().getPath().equals(unitsPath);
            byte[] body = found ? units : "not found\n".getBytes();
            System.out.println(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " -> " + (found ? 200 : 404));
            exchange.getResponseHeaders().set("Content-Type", found ? "application/json" : "text/plain");
            exchange.sendResponseHeaders(found ? 200 : 404, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
        });
        server.start();
        System.out.println("Wims stand-in listening on port " + port);
    }
}
