/*
 * Serves HTTP at the host, port and path of the configured MAPVIEWER_URL, records the decoded
 * parameter of each request body and answers every request with the same prebuilt red PNG until
 * stop is called.
 */
package testsupport;

import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.imageio.ImageIO;

import main.Configuration;

/**
 * Listens where MAPVIEWER_URL points, keeps each map request and answers a red 10 x 10 PNG.
 */
public class MapServer {
    /**
     * A thread-safe list, as the handler adds to it on the server's threads while tests read it.
     */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final HttpServer server;

    public MapServer() throws IOException {
        URI uri = URI.create(Configuration.INSTANCE.getProperty(Configuration.MAPVIEWER_URL_KEY));
        BufferedImage image = new BufferedImage(10, 10, BufferedImage.TYPE_INT_RGB);
        Graphics2D graphics = image.createGraphics();
        graphics.setColor(Color.RED);
        graphics.fillRect(0, 0, 10, 10);
        // The image is encoded once, and these same bytes go out for every request.
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);

        // A backlog of 0 lets the system choose the queue length.
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext(uri.getPath(), exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Keeps what follows the first '=' URL-decoded, so a=b%20c gives b c; a body without
            // '=' is kept whole, as indexOf gives -1.
            requests.add(URLDecoder.decode(body.substring(body.indexOf('=') + 1), StandardCharsets.UTF_8));
            // The length is the PNG's byte count, matching the bytes written below.
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream output = exchange.getResponseBody()) {
                png.writeTo(output);
            }
        });
        server.start();
    }

    public void stop() {
        // Stops without waiting for exchanges still in progress.
        server.stop(0);
    }
}
