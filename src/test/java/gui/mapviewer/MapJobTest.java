/*
 * Drives the map panel of the running program against a local MapServer that records each request;
 * the checks expect its image to be red and 10 pixels wide. The tests run in a fixed order and
 * share the program, the server and the canvas, and each starts from the restarted default view:
 * centre 15.5, 49.8, size 3.5, zoom factor 1.5. Most checks fire a UI action through request,
 * which waits for a new map request and for the jobs box to hide, then parses the centre, size and
 * pixel size back out of the request's XML. These are compared with values derived from Map's
 * formulas. The last test stops the server, so it must stay last.
 */
package gui.mapviewer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.App.fire;
import static testsupport.App.onFx;
import static testsupport.App.waitUntil;

import java.io.File;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.event.EventType;
import javafx.geometry.Point2D;
import javafx.scene.canvas.Canvas;
import javafx.scene.control.Slider;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.scene.input.ScrollEvent;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.testfx.util.WaitForAsyncUtils;

import testsupport.App;
import testsupport.MapServer;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class MapJobTest {
    /**
     * Opaque red in ARGB, the value getArgb returns for a pixel of the served image.
     */
    private static final int RED = 0xFFFF0000;
    private static MapServer server;
    private static Canvas canvas;
    private static Slider slider;

    @BeforeAll
    static void startProgram() throws Exception {
        server = new MapServer();
        App.start();
        canvas = App.lookup("#mapImage");
        slider = App.lookup("#zoomFactor");
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    @BeforeEach
    void defaultView() throws Exception {
        View view = request(() -> fire("Restart view"));
        assertEquals(1.5, slider.getValue());
        // View.equals compares width and height as ints, matching the cut to whole pixels in
        // Map.getImage.
        assertEquals(new View(15.5, 49.8, 3.5, canvas.getWidth(), canvas.getHeight()), view);
    }

    @Test
    @Order(1)
    void refreshShowsTheMapOfTheView() throws Exception {
        // the job's wait cursor is set on the FX thread alone
        List<Object> offFxThread = App.changesOffFxThread(canvas.cursorProperty());
        View view = request(() -> fire("Refresh"));
        assertEquals(new View(15.5, 49.8, 3.5, canvas.getWidth(), canvas.getHeight()), view);
        String request = server.requests.get(server.requests.size() - 1);
        // The datasource, base map and SRID must arrive in the request exactly as the program's
        // configuration gives them.
        for (String part : new String[] {"datasource=\"rail\"", "basemap=\"rail_map\"", "format=\"PNG_STREAM\"", "srsName=\"SDO:8307\""}) {
            assertTrue(request.contains(part), part);
        }
        assertEquals(RED, pixel(canvas.getWidth() / 2, canvas.getHeight() / 2));
        // The pixel at x = 2 is red only while the image fills the whole canvas, which the
        // keep-ratio test relies on.
        assertEquals(RED, pixel(2, canvas.getHeight() / 2));
        assertEquals(List.of(), offFxThread);
    }

    @Test
    @Order(2)
    void wheelZoomsAtThePointerByTheSlidersFactor() throws Exception {
        onFx(() -> slider.setValue(2));
        // Map units per pixel at the default size, as Map.moveMap computes it: size divided by
        // canvas height.
        double scale = 3.5 / canvas.getHeight();
        double x = canvas.getWidth() / 2 + 100;
        double y = canvas.getHeight() / 2 + 50;
        // The scroll event fired below carries x and y of 0, so the zoom point must come from this
        // earlier move.
        onFx(() -> Event.fireEvent(canvas, mouse(MouseEvent.MOUSE_MOVED, MouseButton.NONE, x, y)));

        View in = request(() -> scroll(40));
        // Zooming in first shifts the centre by the pointer's offset at the old scale: 100 pixels
        // right adds 100 * scale to x, and 50 pixels down subtracts 50 * scale from y. The size is
        // then divided by the factor 2.
        assertView(15.5 + 100 * scale, 49.8 - 50 * scale, 3.5 / 2, in);

        View out = request(() -> scroll(-40));
        // Zooming out at the same canvas point shifts the centre again, now at half the scale
        // because the size was halved, then multiplies the size back to 3.5.
        assertView(15.5 + 100 * scale + 100 * scale / 2, 49.8 - 50 * scale - 50 * scale / 2, 3.5, out);
    }

    @Test
    @Order(3)
    void primaryDragPansAndPrimaryClickCentres() throws Exception {
        double scale = 3.5 / canvas.getHeight();
        // The centre moves against the drag: x falls by 60 * scale, and because canvas y points
        // down, y falls by 20 * scale.
        View panned = request(() -> {
            mouseOnCanvas(MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, 100, 100);
            mouseOnCanvas(MouseEvent.MOUSE_DRAGGED, MouseButton.PRIMARY, 160, 80);
            mouseOnCanvas(MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, 160, 80);
        });
        // the map follows the pointer: dragged 60 right and 20 up
        assertView(15.5 - 60 * scale, 49.8 - 20 * scale, 3.5, panned);

        View centred = request(() -> {
            mouseOnCanvas(MouseEvent.MOUSE_PRESSED, MouseButton.PRIMARY, canvas.getWidth() / 2 - 40, canvas.getHeight() / 2 - 30);
            mouseOnCanvas(MouseEvent.MOUSE_RELEASED, MouseButton.PRIMARY, canvas.getWidth() / 2 - 40, canvas.getHeight() / 2 - 30);
        });
        // A press and release without a drag centres on the point, measured from the panned
        // centre. 40 left and 30 up give 15.5 - 60 * scale - 40 * scale in x and 49.8 - 20 * scale
        // + 30 * scale in y.
        assertView(15.5 - 100 * scale, 49.8 + 10 * scale, 3.5, centred);
    }

    @Test
    @Order(4)
    void secondaryDragZoomsToTheRectangle() throws Exception {
        double scale = 3.5 / canvas.getHeight();
        double centreX = canvas.getWidth() / 2;
        double centreY = canvas.getHeight() / 2;
        // dragged from lower right to upper left: 100 wide, 60 high around a point 50 right of the centre
        View zoomed = request(() -> {
            // Pressing at the lower right and releasing at the upper left checks that corner order
            // does not matter. The midpoint lies 50 pixels right of the centre, so only x moves.
            mouseOnCanvas(MouseEvent.MOUSE_PRESSED, MouseButton.SECONDARY, centreX + 100, centreY + 30);
            mouseOnCanvas(MouseEvent.MOUSE_DRAGGED, MouseButton.SECONDARY, centreX, centreY - 30);
            mouseOnCanvas(MouseEvent.MOUSE_RELEASED, MouseButton.SECONDARY, centreX, centreY - 30);
        });
        // Mirrors Map.zoom: 60 pixels of height against 100 pixels of width scaled to the canvas
        // proportions; the larger value times the old scale.
        double size = Math.max(60, 100 * canvas.getHeight() / canvas.getWidth()) * scale;
        assertView(15.5 + 50 * scale, 49.8, size, zoomed);
    }

    @Test
    @Order(5)
    void keepRatioRedrawsTheImageInItsProportions() throws Exception {
        fire("Keep ratio");
        // With keep ratio on, the image is fitted and centred in its own proportions, so the left
        // edge shows cleared canvas while the centre stays red.
        waitUntil("fitted", () -> pixel(2, canvas.getHeight() / 2) != RED);
        assertEquals(RED, pixel(canvas.getWidth() / 2, canvas.getHeight() / 2));
        fire("Keep ratio");
        waitUntil("filled", () -> pixel(2, canvas.getHeight() / 2) == RED);
    }

    @Test
    @Order(6)
    void saveWritesTheImage() throws Exception {
        fire("Save");
        String message = App.waitForLog("Map image saved into ").getMessage();
        // The log line ends with the absolute path that saveImage wrote, so dropping the prefix
        // leaves the file.
        File file = new File(message.substring("Map image saved into ".length()));
        // The saved PNG has the served image's width of 10, not the canvas width, because
        // saveImage writes lastImage as received.
        assertEquals(10, ImageIO.read(file).getWidth());
        assertTrue(file.delete());
    }

    @Test
    @Order(7)
    void resizingMaximisingAndFullScreenRedraw() throws Exception {
        onFx(() -> App.stage.setWidth(App.stage.getWidth() + 100));
        // A wider window must widen the canvas to the scene, and the redrawn image must reach the
        // new right edge.
        waitUntil("wider canvas", () -> canvas.getWidth() == App.stage.getScene().getWidth());
        assertEquals(RED, pixel(canvas.getWidth() - 2, canvas.getHeight() / 2));

        request(() -> App.stage.setMaximized(true));
        // Maximising and then going full screen must each send a new map request, and the last one
        // must ask for the canvas's new pixel width.
        View fullScreen = request(() -> App.stage.setFullScreen(true));
        assertEquals(canvas.getWidth(), fullScreen.width);
    }

    @Test
    @Order(8)
    void aSilentMapViewerIsLogged() throws Exception {
        // With the server stopped the request fails, and the failure must reach the log.
        server.stop();
        fire("Refresh");
        App.waitForLog("Could not obtain mapviewer data");
    }

    /**
     * Only the two vertical deltas are set; positive values zoom in and negative values zoom out,
     * as the wheel test expects.
     */
    private static void scroll(double deltaY) {
        Event.fireEvent(canvas, new ScrollEvent(ScrollEvent.SCROLL, 0, 0, 0, 0, false, false, false, false, false, false,
                0, deltaY, 0, deltaY, ScrollEvent.HorizontalTextScrollUnits.NONE, 0,
                ScrollEvent.VerticalTextScrollUnits.NONE, 0, 0, null));
    }

    private static void mouseOnCanvas(EventType<MouseEvent> type, MouseButton button, double x, double y) {
        Event.fireEvent(canvas, mouse(type, button, x, y));
    }

    private static MouseEvent mouse(EventType<MouseEvent> type, MouseButton button, double x, double y) {
        // MouseEvent takes scene and screen positions, so the canvas point is converted to the
        // scene; firing at the canvas maps it back to local coordinates. The button-down flags
        // follow the button, so drag handlers that check the held button see it.
        Point2D scene = canvas.localToScene(x, y);
        return new MouseEvent(type, scene.getX(), scene.getY(), scene.getX(), scene.getY(), button, 1, false, false, false, false,
                button == MouseButton.PRIMARY, false, button == MouseButton.SECONDARY, true, false, false, null);
    }

    private static int pixel(double x, double y) throws Exception {
        // The snapshot must be taken on the FX thread, so it runs there and is awaited for up to
        // five seconds. The coordinates are cut to whole pixels.
        return WaitForAsyncUtils.waitForAsyncFx(5000, () -> canvas.snapshot(null, null).getPixelReader().getArgb((int) x, (int) y));
    }

    /** Runs the action on the FX thread and returns the view of the map request it caused. */
    private static View request(Runnable action) throws Exception {
        // The count is taken before the action is queued, so a request that arrives before the
        // wait starts is still noticed.
        int before = server.requests.size();
        Platform.runLater(action);
        waitUntil("map request", () -> server.requests.size() > before);
        // The jobs box hides once the fetch-and-draw job ends, so the canvas is current when
        // request returns.
        waitUntil("map drawn", () -> !App.lookup("#jobsBox").isVisible());
        return View.of(server.requests.get(server.requests.size() - 1));
    }

    private static void assertView(double x, double y, double size, View view) {
        assertEquals(x, view.x, 1e-9);
        assertEquals(y, view.y, 1e-9);
        assertEquals(size, view.size, 1e-9);
    }

    private static class View {
        final double x;
        final double y;
        final double size;
        final double width;
        final double height;

        View(double x, double y, double size, double width, double height) {
            this.x = x;
            this.y = y;
            this.size = size;
            this.width = width;
            this.height = height;
        }

        static View of(String request) {
            // Group 1 and 2 are the pixel width and height, group 3 is the size, and groups 4 and
            // 5 are the centre x and y split at the comma. The pattern depends on the attribute
            // order in Map's request template.
            Matcher matcher = Pattern.compile("width=\"(\\d+)\" height=\"(\\d+)\".*size=\"([^\"]+)\".*<coordinates>([^,]+),([^<]+)<")
                    .matcher(request);
            assertTrue(matcher.find(), request);
            return new View(Double.parseDouble(matcher.group(4)), Double.parseDouble(matcher.group(5)),
                    Double.parseDouble(matcher.group(3)), Double.parseDouble(matcher.group(1)), Double.parseDouble(matcher.group(2)));
        }

        @Override
        public boolean equals(Object o) {
            View view = (View) o;
            // The centre and size must match exactly, since both sides come from printed and
            // parsed doubles. Width and height are compared as ints because the request carries
            // the canvas size cut to whole pixels.
            return x == view.x && y == view.y && size == view.size && (int) width == (int) view.width && (int) height == (int) view.height;
        }

        @Override
        public String toString() {
            return String.format("centre %s, %s size %s, %s x %s", x, y, size, width, height);
        }
    }
}
