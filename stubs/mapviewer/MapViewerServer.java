/*
 * Stand-in for the Oracle MapViewer server (a map renderer, which is not rebuilt here). It answers
 * each XML map request on localhost with a PNG of the requested width and height on which it
 * writes the requested centre and size, so that every change of the view shows.
 * Start: java stubs/mapviewer/MapViewerServer.java [port]   (port 8089 unless given)
 */
package mapviewer;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

public class MapViewerServer {

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext("/mapviewer/omserver", MapViewerServer::answer);
        server.start();
        System.out.println("MapViewer stand-in on http://localhost:" + port + "/mapviewer/omserver");
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getRawQuery();
        String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        try {
            // Only the width, height and size attributes and the first coordinates element are
            // read from the map request; the data source, themes and every other part of it are
            // ignored, whereas the real map server draws the map from them.
            String request = parameter(body + "&" + query, "xml_request");
            int width = Integer.parseInt(attribute(request, "width"));
            int height = Integer.parseInt(attribute(request, "height"));
            String size = attribute(request, "size");
            String center = find(request, "<coordinates>([^<]*)</coordinates>");

            BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
            Graphics2D graphics = image.createGraphics();
            graphics.setColor(new Color(225, 235, 220));
            graphics.fillRect(0, 0, width, height);
            graphics.setColor(Color.GRAY);
            graphics.drawLine(width / 2, 0, width / 2, height);
            graphics.drawLine(0, height / 2, width, height / 2);
            graphics.setColor(Color.BLACK);
            graphics.drawString("centre " + center + ", size " + size, 10, 20);
            graphics.dispose();

            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(image, "png", png);
            send(exchange, 200, "image/png", png.toByteArray());
        } catch (RuntimeException ex) {
            send(exchange, 400, "text/plain", ("Bad map request: " + ex).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static String parameter(String form, String name) {
        for (String pair : form.split("&")) {
            if (pair.startsWith(name + "=")) {
                return URLDecoder.decode(pair.substring(name.length() + 1), StandardCharsets.UTF_8);
            }
        }
        throw new IllegalArgumentException("no " + name);
    }

    private static String attribute(String xml, String name) {
        return find(xml, "\\s" + name + "=\"([^\"]*)\"");
    }

    private static String find(String xml, String regex) {
        Matcher matcher = Pattern.compile(regex).matcher(xml);
        if (!matcher.find()) {
            throw new IllegalArgumentException("no " + regex);
        }
        return matcher.group(1);
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] content) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, content.length);
        try (OutputStream output = exchange.getResponseBody()) {
            output.write(content);
        }
    }
}
