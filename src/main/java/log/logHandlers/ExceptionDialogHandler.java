/*
 * Shows a read-only dialog with a log message's caption, text and formatted exception. The whole
 * handler is switched on or off by a shared static flag. Each message builds the content on the
 * calling thread. The content, style, title and icon are then applied on the JavaFX thread, and a
 * second queued task shows the dialog. One dialog is created per handler and reused for every
 * message, and closing the handler closes it.
 */
package log.logHandlers;

import gui.images.Images;

import java.util.Collection;

import javafx.application.Platform;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.scene.control.TextArea;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.stage.Stage;

import log.LogLevel;
import log.interfaces.ILogMessage;

public class ExceptionDialogHandler extends BaseHandler {

    /**
     * Handler state
     */
    public static boolean handlerEnabled = true;

    /**
     * Created once in the constructor; each message replaces its content rather than opening a new
     * window.
     */
    private final Dialog dialog;
    /**
     * Icon list of the dialog's window, looked up on the first message and kept for later ones.
     */
    private Collection<Image> icons;

    public ExceptionDialogHandler(LogLevel... logLevels) {
        super(logLevels);
        this.dialog = new Dialog();
        dialog.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
    }

    /**
     * Create exception as a pane
     *
     * @param logMessage Log message stored in dialog
     */
    private void createDialogPane(ILogMessage logMessage) {
        final TextField caption = new TextField(logMessage.getCaption());
        final TextField text = new TextField(logMessage.getMessage());
        final String exceptionString = logMessageFormatter.formatException(logMessage);
        // An empty exception string means there is no exception, so no text area is made and the
        // box holds only caption and text.
        final TextArea exception = exceptionString.isEmpty() ? null : new TextArea(exceptionString);

        caption.setEditable(false);
        text.setEditable(false);

        if (exception != null) {
            exception.setEditable(false);
            exception.setMinSize(400.0, 200.0);
        }

        caption.setFont(new Font(25));
        text.setFont(new Font(15));
        final VBox vbox = exception == null ? new VBox(caption, text) : new VBox(caption, text, exception);

        // Window, style and title changes are queued to the JavaFX thread. They are queued before
        // the show task in processMessage, and runLater tasks run in order, so the content is in
        // place before the dialog appears.
        Platform.runLater(() -> {
            dialog.getDialogPane().setContent(vbox);
            if (icons == null)
                icons = ((Stage) dialog.getDialogPane().getScene().getWindow()).getIcons();

            // Cleared every time so that exactly one icon, the one for the current level, remains.
            icons.clear();

            // Only the EXCEPTION level gets the yellow warning look; every other level, such as a
            // critical one, gets the red error look.
            if (logMessage.getLogLevel() == LogLevel.EXCEPTION) {
                dialog.getDialogPane().setStyle("-fx-background: yellow;");
                icons.add(Images.WARNING);
                dialog.setTitle("Warning");
            } else {
                dialog.getDialogPane().setStyle("-fx-background: red;");
                icons.add(Images.CROSS);
                dialog.setTitle("Critical error");
            }
        });
    }


    @Override
    public void processMessage(ILogMessage message) {
        // The flag is read here, before anything is queued. A caller may therefore force it on for
        // one call and restore it right afterwards.
        if (handlerEnabled) {
            createDialogPane(message);
            Platform.runLater(dialog::showAndWait);
        }
    }

    @Override
    public void closeHandler() {
        dialog.close();
    }

    @Override
    public String toString() {
        return "ExceptionDialogHandler " + super.toString();
    }
}
