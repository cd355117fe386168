/*
 * Pops up a JavaFX information alert for each message it listens to. The alert shows the message
 * text as its header. The alert is created and shown on the JavaFX thread, so messages may come
 * from any thread. Closing releases nothing.
 */
package log.logHandlers;

import javafx.application.Platform;
import javafx.scene.control.Alert;

import log.LogLevel;
import log.interfaces.ILogMessage;

public class InfoDialogHandler extends BaseHandler {
    public InfoDialogHandler(LogLevel... logLevels) {
        super(logLevels);
    }

    @Override
    public void processMessage(ILogMessage message) {
        Platform.runLater(() -> {
            Alert alert = new Alert(Alert.AlertType.INFORMATION);
            alert.setTitle("Information");
            alert.setHeaderText(message.getMessage());
            alert.showAndWait();
        });
    }

    @Override
    public void closeHandler() {

    }

    @Override
    public String toString() {
        return "InfoDialogHandler " + super.toString();
    }
}
