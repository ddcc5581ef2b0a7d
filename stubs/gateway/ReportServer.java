/*
 * Stand-in for the game's report server, which the phone reaches through a carrier gateway
 * (ReportSender posts to http://10.0.0.172:80/kjava.jsp). This one listens on 127.0.0.1 only and
 * takes the request as a proxy would: the start command and the tests point the MIDlet's HTTP at it
 * with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=N, so nothing ever leaves for the gateway. It
 * reads the body (writeUTF: a 2-byte length, then "commend <nickname> <phone> <tag>"), prints it
 * and answers 200.
 *
 * main starts it on http.proxyPort, then hands its arguments to the emulator's window,
 * org.microemu.app.Main.
 */
package gateway;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Vector;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

public class ReportServer implements HttpHandler {

    /** Every report received, in order. */
    public static final List<String> received = new Vector<String>();

    public static HttpServer start(int port) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", new ReportServer());
        server.start();
        return server;
    }

    public void handle(HttpExchange exchange) throws IOException {
        String report = new DataInputStream(exchange.getRequestBody()).readUTF();
        System.out.println("report server: " + exchange.getRequestMethod() + " " + exchange.getRequestURI()
                + " (X-Online-Host " + exchange.getRequestHeaders().getFirst("X-Online-Host") + "): " + report);
        received.add(report);
        exchange.sendResponseHeaders(200, 2);
        OutputStream out = exchange.getResponseBody();
        out.write("OK".getBytes("US-ASCII"));
        out.close();
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(System.getProperty("http.proxyPort", "8765"));
        start(port);
        System.out.println("report server on 127.0.0.1:" + port);
        org.microemu.app.Main.main(args);
    }
}
