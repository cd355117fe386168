/*
 * Drives one import row: the user picks a DBF file through a chooser or accepts a suggested one,
 * and the file is read on a background thread into the shared ImportDataWrapper. The row swaps
 * between a status icon and a spinner while reading. It exposes loaded and changed flags that the
 * list controller polls. Choosing a file stores its directory in a static field shared by all rows
 * and asks the list controller to offer files from that directory to the other rows.
 */
package gui.controllers;

import gui.INotifyWithDataFrom;
import gui.IProgressUpdatable;
import gui.images.Images;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URL;
import java.util.ResourceBundle;

import javafx.application.Platform;
import javafx.fxml.FXML;
import javafx.fxml.Initializable;
import javafx.scene.control.Button;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.ProgressIndicator;
import javafx.scene.control.TextField;
import javafx.scene.image.Image;
import javafx.scene.image.ImageView;
import javafx.stage.FileChooser;
import javafx.stage.Stage;
import javafx.stage.StageStyle;

import log.LogLevel;
import log.Logger;

import lombok.AllArgsConstructor;
import lombok.Getter;

import operations.importing.DbfDataWrapper;
import operations.importing.FileInfo;
import operations.importing.ImportDataWrapper;
import operations.importing.ReadingDbf;
import operations.importing.interfaces.IDbfDataWrapper;

import threads.MultipleThreadAsync;

public class ImportItemController implements Initializable {

    @FXML
    private ProgressIndicator progressIndicator;

    @FXML
    private ImageView imageView;

    @FXML
    private ProgressBar progress;

    @FXML
    private TextField fileName;

    @FXML
    private Button fileFoundButton;

    /**
     * Written by the reading thread and read on the JavaFX thread, hence volatile; it is true only
     * after a read completes without an exception.
     */
    private volatile boolean isLoaded;

    private ImportDataWrapper dataWrapper;
    private FileInfo fileInfo;
    /**
     * Static, so the directory last chosen in any row becomes the starting folder for every row's
     * chooser.
     */
    private static File lastLocation;
    private INotifyWithDataFrom<File, ImportItemController> parentScanFiles;
    /**
     * Set true when a read ends, whether it succeeded or failed; cleared at the start of each
     * scan, or by the list controller after it forwards the data.
     */
    private volatile boolean changed;

    /**
     * Must be called after FXML loading, because it writes the description into the fileName
     * field.
     */
    public void setFileInfo(FileInfo fileInfo) {
        this.fileInfo = fileInfo;
        resetProgressTitle();
    }

    private void changePicture(Image image) {
        imageView.setImage(image);
        onChangingState(true);
    }

    /**
     * Keeps exactly one of the status image and the spinner visible.
     */
    private void onChangingState(boolean showImage) {
        imageView.setVisible(showImage);
        progressIndicator.setVisible(!showImage);
    }

    private void showProgress() {
        onChangingState(false);
    }

    private void resetProgressTitle() {
        fileName.setText(fileInfo.toString());
    }

    @FXML
    void onButtonClick() {
        // showOpenDialog returns null when the dialog is cancelled, and both following calls
        // ignore null. The directory is reported before the scan starts, so the other rows get
        // their suggestions at once.
        FileChooser fileChooser = new FileChooser();
        setLastLocationToFileChooser(fileChooser);
        fileChooser.getExtensionFilters()
                .add(new FileChooser.ExtensionFilter("DBF files", "*.dbf"));
        File file = fileChooser.showOpenDialog(new Stage(StageStyle.TRANSPARENT));
        setLastLocation(file);
        startScan(file);
    }

    private void startScan(File file) {
        // Cleared even when file is null, that is, after a cancelled dialog.
        changed = false;
        if (file != null) {
            showProgress();
            progress.setProgress(0);
            // Marking the row unloaded before the thread starts keeps it from counting as loaded
            // while a new read runs.
            isLoaded = false;
            Runnable runnable = () -> {
                try {
                    readDbf(file);
                    Platform.runLater(() -> {
                        changePicture(Images.SUCCESS);
                        progress.setProgress(1.0);
                        fileFoundButton.setVisible(false);
                    });
                    // Set once the UI update is only queued, so the flag can turn true before the
                    // success icon shows; it stays false if readDbf throws.
                    isLoaded = true;
                } catch (Exception ex) {
                    Platform.runLater(() -> {
                        progress.setProgress(0);
                        Logger.INSTANCE.log(LogLevel.EXCEPTION, "Error reading DBF " + file.getAbsolutePath(), ex);
                        changePicture(Images.CROSS);
                    });
                } finally {
                    // Queued after the success or failure update, and runLater runs tasks in
                    // submission order, so the file description replaces any title set during
                    // reading.
                    Platform.runLater(this::resetProgressTitle);
                    changed = true;
                }
            };
            // The read runs off the JavaFX thread, and every UI change inside it goes through
            // Platform.runLater.
            MultipleThreadAsync threadHandler = new MultipleThreadAsync("Reading file " + file.getPath(), runnable);
            threadHandler.execute();
        }
    }

    /**
     * Hides any pending suggestion, remembers the directory and asks the list controller to offer
     * files from it to the other rows; parentScanFiles must be set before a file is chosen.
     */
    private void setLastLocation(File file) {
        if (file != null) {
            fileFoundButton.setVisible(false);
            File parentDir = file.getParentFile();
            lastLocation = parentDir;
            parentScanFiles.notifyWithDataFrom(parentDir, this);
        }
    }

    private void setLastLocationToFileChooser(FileChooser fileChooser) {
        if (lastLocation != null) {
            fileChooser.setInitialDirectory(lastLocation);
        }
    }

    /**
     * Progress and title updates from the reader go to this row's bar and text field, and results
     * go into the shared dataWrapper; any exception propagates to the catch in startScan.
     */
    private void readDbf(File file) throws FileNotFoundException {
        if (file != null) {
            IProgressUpdatable progressUpdatable = new ProgressUpdatable(progress, fileName);
            IDbfDataWrapper dbfDataWrapper = new DbfDataWrapper(progressUpdatable, file, fileInfo, dataWrapper);
            ReadingDbf.read(dbfDataWrapper);
        }
    }

    /**
     * Rows start with the failure icon until a file loads.
     */
    public void initialize(URL location, ResourceBundle resources) {
        changePicture(Images.CROSS);
    }

    public void setDataWrapper(ImportDataWrapper dataWrapper) {
        this.dataWrapper = dataWrapper;
    }

    public void setNotifiableByData(INotifyWithDataFrom<File, ImportItemController> notifiableByData) {
        this.parentScanFiles = notifiableByData;
    }

    /**
     * Each call replaces the button's action, so the latest suggested file wins. Clicking it scans
     * directly, without updating lastLocation or asking for further suggestions.
     */
    public void provideFile(File file) {
        fileFoundButton.setVisible(true);
        fileFoundButton.setText("Found file: " + file.getName());
        fileFoundButton.setOnAction(event -> startScan(file));
    }

    public boolean isLoaded() {
        return isLoaded;
    }

    public boolean isChanged() {
        return changed;
    }

    public void setChanged(boolean changed) {
        this.changed = changed;
    }

    @AllArgsConstructor
    @Getter
    private class ProgressUpdatable implements IProgressUpdatable {
        private final ProgressBar progressBar;
        private final TextField progressTitle;

        /**
         * Sets the bar to the given value rather than adding to it. The update is posted to the
         * JavaFX thread because this can be called from the reading thread.
         */
        @Override
        public void addProgress(double value) {
            Platform.runLater(() -> progressBar.setProgress(value));
        }

        @Override
        public void setProgressTitle(String title) {
            Platform.runLater(() -> progressTitle.setText(title));
        }
    }
}
