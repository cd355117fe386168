/*
 * Shows one job's label and progress bar; both setters post their updates through
 * Platform.runLater, so they can be called from any thread.
 */
package gui.controllers;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.scene.control.Label;
import javafx.scene.control.ProgressBar;

public class JobItemController {

    @FXML
    private Label jobInfo;

    @FXML
    private ProgressBar jobProgress;

    public void setJobInfo(String text) {
        Platform.runLater(() -> jobInfo.setText(text));
    }

    public void setProgress(double progress) {
        Platform.runLater(() -> this.jobProgress.setProgress(progress));
    }
}
