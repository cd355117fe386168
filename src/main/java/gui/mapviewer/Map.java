/*
 * Holds the one map view as mutable state and turns it into a POST request to a MapViewer server
 * that answers with a PNG. The constructor reads the server address, datasource, base map, SRID
 * and default view from Configuration. Mouse handlers change the centre and size through moveMap
 * and the two zoom methods, and getImage then fetches the image for the current state and keeps it
 * for saveImage. Until setDimensions has run, width and height are 0, so the scale and the
 * rectangle zoom divide by zero.
 */
package gui.mapviewer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import javafx.embed.swing.SwingFXUtils;
import javafx.scene.image.Image;

import javax.imageio.ImageIO;

import log.LogLevel;
import log.Logger;

import main.Configuration;

import tools.DataParser;

/**
 * The view asked of the MapViewer server: its centre in map coordinates (MAPVIEWER_SRID), its
 * size (the map's height in map units), the zoom factor and the canvas size in pixels.
 */
public class Map {
    /**
     * Created when the class is first used, so Configuration.INSTANCE must hold the MapViewer
     * settings by then.
     */
    public static final Map INSTANCE = new Map();

    /**
     * The placeholders are filled in this order: datasource, base map, canvas width and height in
     * whole pixels, view size, SRID, then centre x and y joined by a comma. The doubles go through
     * %s, so Double.toString writes them with a dot whatever the locale.
     */
    private static final String MAP_REQUEST = "<?xml version=\"1.0\" standalone=\"yes\"?>"
            + "<map_request datasource=\"%s\" basemap=\"%s\" width=\"%d\" height=\"%d\" format=\"PNG_STREAM\">"
            + "<center size=\"%s\"><geoFeature><geometricProperty typeName=\"center\">"
            + "<Point srsName=\"SDO:%s\"><coordinates>%s,%s</coordinates></Point>"
            + "</geometricProperty></geoFeature></center></map_request>";

    private final String url;
    private final String datasource;
    private final String baseMap;
    private final String srid;
    private final double defaultCenterX;
    private final double defaultCenterY;
    private final double defaultSize;

    private double centerX;
    private double centerY;
    private double size;
    private double zoomFactor;
    private double width;
    private double height;
    /**
     * Only this field is volatile, so a thread other than the one that fetched the image can read
     * it.
     */
    private volatile Image lastImage;

    private Map() {
        Configuration configuration = Configuration.INSTANCE;
        url = configuration.getProperty(Configuration.MAPVIEWER_URL_KEY);
        datasource = configuration.getProperty(Configuration.MAPVIEWER_DATASOURCE_KEY);
        baseMap = configuration.getProperty(Configuration.MAPVIEWER_BASE_MAP_KEY);
        srid = configuration.getProperty(Configuration.MAPVIEWER_SRID);
        defaultCenterX = DataParser.parseToDouble(configuration.getProperty(Configuration.MAPVIEWER_DEFAULT_CENTER_X_KEY), 0);
        defaultCenterY = DataParser.parseToDouble(configuration.getProperty(Configuration.MAPVIEWER_DEFAULT_CENTER_Y_KEY), 0);
        defaultSize = DataParser.parseToDouble(configuration.getProperty(Configuration.MAPVIEWER_DEFAULT_HEIGHT_KEY), 1);
        zoomFactor = DataParser.parseToDouble(configuration.getProperty(Configuration.MAPVIEWER_DEFAULT_ZOOM_FACTOR_KEY), 1.5);
        reset();
    }

    /**
     * Asks the server for the current view; the answer becomes the last image.
     */
    public Image getImage() throws IOException {
        // The (int) casts cut the canvas size to whole pixels, so a width of 812.6 is sent as 812.
        String request = String.format(MAP_REQUEST, datasource, baseMap, (int) width, (int) height, size, srid, centerX, centerY);

        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        try (OutputStream output = connection.getOutputStream()) {
            // The server takes the XML as a form field named xml_request, so the XML is
            // URL-encoded as UTF-8 before it is written as the body.
            output.write(("xml_request=" + URLEncoder.encode(request, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8));
        }
        // Any status other than 200 ends in an IOException, and lastImage keeps its old value.
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            throw new IOException("MapViewer answered " + connection.getResponseCode());
        }

        Image image;
        try (InputStream input = connection.getInputStream()) {
            // Image decodes the whole stream before returning, and bad data shows up through
            // isError rather than as an exception, hence the check below.
            image = new Image(input);
        }
        if (image.isError()) {
            throw new IOException("MapViewer answered no image", image.getException());
        }
        // Only a decoded image replaces lastImage, so after any failure getLastImage and saveImage
        // still see the previous image.
        lastImage = image;
        return image;
    }

    public Image getLastImage() {
        return lastImage;
    }

    /**
     * Restores only the centre and size; the zoom factor keeps whatever setZoomFactor last set.
     */
    public void reset() {
        centerX = defaultCenterX;
        centerY = defaultCenterY;
        size = defaultSize;
    }

    public void setZoomFactor(double zoomFactor) {
        this.zoomFactor = zoomFactor;
    }

    public void setDimensions(double width, double height) {
        this.width = width;
        this.height = height;
    }

    /**
     * The canvas point becomes the centre; the size shrinks by the zoom factor, or grows by it
     * when zooming out.
     */
    public void zoom(double x, double y, boolean out) {
        moveMap(x, y);
        // moveMap ran first at the old scale. With a zoom factor of 1.5, a size of 3.0 becomes 2.0
        // when zooming in and 4.5 when zooming out.
        size = out ? size * zoomFactor : size / zoomFactor;
    }

    /**
     * The canvas rectangle between the two corners becomes the view.
     */
    public void zoom(double x1, double y1, double x2, double y2) {
        // The rectangle's pixel height, or its width converted to the height it would have at the
        // canvas proportions, whichever is larger, times the old map units per pixel. For a canvas
        // of 800 x 400 at size 4, dragging 100 wide by 30 high gives max(30, 50) = 50 pixels, and
        // 50 * 4 / 400 = 0.5 map units.
        double newSize = Math.max(Math.abs(y2 - y1), Math.abs(x2 - x1) * height / width) * size / height;
        moveMap((x1 + x2) / 2, (y1 + y2) / 2);
        size = newSize;
    }

    public void moveMap(double x, double y) {
        // Canvas y grows downwards, map y upwards.
        double scale = size / height;
        centerX += (x - width / 2) * scale;
        centerY -= (y - height / 2) * scale;
    }

    public void saveImage() throws IOException {
        if (lastImage == null) {
            throw new IOException("No map image to save");
        }
        // The name is relative, so the file lands in the process's working directory; the log
        // gives its absolute path.
        File file = new File(String.format("map_%d.png", System.currentTimeMillis()));
        // The image is written at the size the server sent, not the size drawn on the canvas.
        ImageIO.write(SwingFXUtils.fromFXImage(lastImage, null), "png", file);
        Logger.INSTANCE.log(LogLevel.INFO, "Map image saved into " + file.getAbsolutePath());
    }
}
