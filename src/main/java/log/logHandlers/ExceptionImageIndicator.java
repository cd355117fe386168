/*
 * Makes an image blink in a given ImageView when a message arrives, and keeps that message while
 * it blinks. While the message is held, the view shows a hand cursor on hover, and a press opens
 * the message in an exception dialog. Blinking runs on a background job registered with the jobs
 * monitor. The job switches the image on the JavaFX thread and clears the held message when it
 * finishes.
 */
package log.logHandlers;

import java.awt.Dimension;

import javafx.application.Platform;
import javafx.scene.Cursor;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.scene.input.MouseEvent;

import log.LogLevel;
import log.interfaces.ILogMessage;

import lombok.NonNull;

import threads.JobsMonitor;
import threads.MultipleThreadAsync;

/**
 * Class which implements logging via image
 */
public class ExceptionImageIndicator extends BaseHandler {

    private final ImageView imageView;
    private ILogMessage logMessage;

    /**
     * Hash code of the image, used as the job key; indicators built on the same Image object share
     * it.
     */
    private final int key;
    private final Image image;

    /**
     * Time in miliseconds between two changes of the indicator
     */
    public static final long EXCEPTION_INDICATOR_MILIS_CHANGE = 250;

    /**
     * Number of times the indicator changes its state
     */
    public static final int INDICATOR_BLINK_COUNT = 20;


    /**
     * Icon image dimension
     */
    public static final Dimension IMAGE_DIMENSION = new Dimension(25, 25);


    /**
     * Image indicator constructor
     *
     * @param image     Image displayed upon exception
     * @param imageView Imageview in which the icon will appear
     */
    public ExceptionImageIndicator(@NonNull Image image, @NonNull ImageView imageView, LogLevel... logLevels) {
        super(logLevels);
        this.image = image;
        this.imageView = imageView;

        this.imageView.setFitWidth(IMAGE_DIMENSION.width);
        this.imageView.setFitHeight(IMAGE_DIMENSION.height);

        key = image.hashCode();

        // The cursor is recomputed on every mouse move, so it turns back to the default arrow once
        // the blinking job has cleared the message.
        imageView.addEventHandler(MouseEvent.ANY, event -> {
            if (event.getEventType().equals(MouseEvent.MOUSE_MOVED))
                imageView.setCursor(logMessage != null ? Cursor.HAND : Cursor.DEFAULT);
        });

        imageView.addEventHandler(MouseEvent.MOUSE_PRESSED, event -> {
            if (logMessage != null) {
                // A new dialog handler is built on each press, and each one registers itself for
                // closing. The global flag is forced on only for this call, because processMessage
                // checks it before queuing anything. The caller's setting is then put back.
                final boolean wasEnabled = ExceptionDialogHandler.handlerEnabled;
                ExceptionDialogHandler.handlerEnabled = true;
                new ExceptionDialogHandler(LogLevel.EXCEPTION).processMessage(logMessage);
                ExceptionDialogHandler.handlerEnabled = wasEnabled;
            }
        });


    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void processMessage(ILogMessage logMessage) {
        // The message is stored before the job starts, so a click during the blinking opens this
        // message.
        this.logMessage = logMessage;

        final Runnable runnable = () -> {
            for (int i = 0; i < INDICATOR_BLINK_COUNT; i++) {
                try {
                    Platform.runLater(() -> {
                        // Each step switches the state: the image is shown if the view is empty,
                        // otherwise it is removed.
                        if (imageView.getImage() == null)
                            imageView.setImage(image);
                        else
                            imageView.setImage(null);
                    });

                    // An interrupt only cuts the current pause short; the loop keeps counting to
                    // the full number of switches.
                    Thread.sleep(EXCEPTION_INDICATOR_MILIS_CHANGE);
                } catch (InterruptedException e) {
                }
            }

            // Makes sure the view ends up empty whatever its state was when the loop ended.
            Platform.runLater(() -> imageView.setImage(null));
            this.logMessage = null;
        };

        JobsMonitor.INSTANCE.registerThread(key, new MultipleThreadAsync("Exception indicator", runnable), false);
    }


    @Override
    public void closeHandler() {

    }
}
