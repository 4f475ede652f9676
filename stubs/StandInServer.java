/*
 * Stand-in for the game's servers (Java SE, 127.0.0.1 only): not the real service.
 * /wlist.php is the payment channel server: it answers that the fee point is not available to
 * this player (status 2), so nothing can ever be bought.
 * Run: java -cp target/classes StandInServer [port]   (default 18080)
 */
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public class StandInServer {
    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/wlist.php", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                reply(ex, "2|0|0|1|0|您好！此项服务暂不对您开放。");
            }
        });
        server.start();
        return server;
    }

    static void reply(HttpExchange ex, String text) throws IOException {
        byte[] body = text.getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }
}
