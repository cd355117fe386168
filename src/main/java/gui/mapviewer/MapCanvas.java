package gui.mapviewer;

import javafx.scene.canvas.GraphicsContext;
import javafx.scene.image.Image;

import lombok.Getter;
import lombok.RequiredArgsConstructor;
import lombok.Setter;

/**
 * Draws the map image on the canvas, shifted by deltaX and deltaY while the user drags it.
 */
@RequiredArgsConstructor
public class MapCanvas {
    private final GraphicsContext graphicsContext;
    @Setter private double canvasWidth;
    @Setter private double canvasHeight;
    @Setter private boolean keepRatio;
    @Getter @Setter private double deltaX;
    @Getter @Setter private double deltaY;

    /**
     * Fills the canvas with the image, or fits it centred with its own proportions when keepRatio
     * is set. Without an image the canvas is only cleared.
     */
    public void drawOnCanvas(Image image) {
        graphicsContext.clearRect(0, 0, canvasWidth, canvasHeight);
        if (image == null) {
            return;
        }

        double width = canvasWidth;
        double height = canvasHeight;
        if (keepRatio) {
            double scale = Math.min(canvasWidth / image.getWidth(), canvasHeight / image.getHeight());
            width = image.getWidth() * scale;
            height = image.getHeight() * scale;
        }
        graphicsContext.drawImage(image, deltaX + (canvasWidth - width) / 2, deltaY + (canvasHeight - height) / 2, width, height);
    }

    /**
     * Outlines the rectangle between the two corners, whichever way it was dragged.
     */
    public void drawRectOnCanvas(double x1, double y1, double x2, double y2) {
        graphicsContext.strokeRect(Math.min(x1, x2), Math.min(y1, y2), Math.abs(x2 - x1), Math.abs(y2 - y1));
    }
}
