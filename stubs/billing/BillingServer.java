/*
 * Stand-in for the China Mobile billing server that ScreenDrawer.queryOrderStatus asks
 * (CHECK-URL + /bizcontrol/OrderSingleGame). It is not the real service: it listens on
 * 127.0.0.1 and answers every order query with the status lines queryOrderStatus parses.
 * It answers unpaid (status 1312, not subscribed); only a test's own call to setPaid(true)
 * makes it answer paid (status 1300).
 */
package billing;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;

public final class BillingServer implements HttpHandler {

    private final HttpServer server;
    private volatile boolean paid;
    private volatile int queries;

    public BillingServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/bizcontrol/OrderSingleGame", this);
        server.start();
    }

    public void setPaid(boolean paid) {
        this.paid = paid;
    }

    public int queries() {
        return queries;
    }

    public void stop() {
        server.stop(0);
    }

    public void handle(HttpExchange exchange) throws IOException {
        queries++;
        byte[] body = ("status=" + (paid ? 1300 : 1312) + "\r\nhRet=" + (paid ? 0 : 1) + "\r\n").getBytes("ISO-8859-1");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    public static void main(String[] args) throws IOException {
        new BillingServer(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
        System.out.println("billing stand-in on http://127.0.0.1:" + (args.length > 0 ? args[0] : "18080") + " (unpaid)");
    }
}
