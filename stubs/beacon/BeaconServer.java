// Stand-in for the plug-in's beacon server, which can't be had here: listens on this machine at
// the port it is given, prints each beacon that it receives and answers with the beacon's number.
// Run: java -cp target/classes beacon.BeaconServer PORT
package beacon;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

public class BeaconServer {
  public static void main(String[] args) throws IOException {
    final AtomicInteger count = new AtomicInteger();
    HttpServer server = HttpServer.create(
      new InetSocketAddress(InetAddress.getLoopbackAddress(), Integer.parseInt(args[0])), 0);
    server.createContext("/", exchange -> {
      int number = count.incrementAndGet();
      System.out.println("beacon " + number + ": "
        + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
      byte[] answer = ("{\"received\":" + number + "}").getBytes(StandardCharsets.UTF_8);
      exchange.sendResponseHeaders(200, answer.length);
      try (OutputStream body = exchange.getResponseBody()) {
        body.write(answer);
      }
    });
    server.start();
    System.out.println("beacon server listening on " + server.getAddress());
  }
}
