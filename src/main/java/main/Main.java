/*
 * Starts the JavaFX desktop application. main calls launch, which leads to start building the
 * window from main.fxml and showing it. start then adds three Ctrl-key shortcuts, redraws the map
 * through the controller whenever the window is maximized or goes full screen, and registers the
 * Logger's dialog, console and file handlers. Each shortcut handler keeps the stage it was given
 * and acts on it at each key release.
 */
package main;

import gui.INotifiable;
import gui.controllers.MainController;
import gui.images.Images;

import javafx.application.Application;
import javafx.application.Platform;
import javafx.event.EventHandler;
import javafx.fxml.FXMLLoader;
import javafx.scene.Parent;
import javafx.scene.Scene;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.stage.Stage;

import log.LogLevel;
import log.Logger;
import log.logHandlers.ConsoleLogHandler;
import log.logHandlers.ExceptionDialogHandler;
import log.logHandlers.FileLogHandler;
import log.logHandlers.InfoDialogHandler;

public class Main extends Application {

    /**
     * Main program entry
     * @param args no arguments required
     */
    public static void main(String[] args) {
        // launch starts the JavaFX runtime, creates a Main instance and calls start on the JavaFX
        // application thread.
        launch(args);
    }

    @Override
    public void start(final Stage primaryStage) throws Exception {
        // The path is resolved through the class loader, so it is relative to the classpath root
        // and has no leading slash. load() must run before getController() below, which has no
        // controller until then.
        FXMLLoader loader = new FXMLLoader(getClass().getClassLoader().getResource("gui/fxmls/main.fxml"));

        Parent root = loader.load();
        Scene scene = new Scene(root);
        primaryStage.setScene(scene);
        primaryStage.setTitle("Rail generation");
        primaryStage.getIcons().add(Images.APP);
        primaryStage.show();
        primaryStage.centerOnScreen();

        // All three handlers react on key release and check for Ctrl plus their own letter: F
        // toggles full screen, T toggles always-on-top, C re-centres the window.
        scene.addEventHandler(KeyEvent.KEY_RELEASED, new FullScreenEventHandler(primaryStage));
        scene.addEventHandler(KeyEvent.KEY_RELEASED, new AlwaysOnTopEventHandler(primaryStage));
        scene.addEventHandler(KeyEvent.KEY_RELEASED, new CenterOnScreenEventHandler(primaryStage));

        // redraw the map whenever the window size mode changes
        INotifiable mapRedrawEvent = ((MainController) loader.getController()).getMapRedrawEvent();
        // runLater queues the redraw to run after this property-change notification has returned,
        // instead of running it inside the listener.
        primaryStage.maximizedProperty().addListener((observable, oldValue, newValue) -> Platform.runLater(() -> mapRedrawEvent.invoke()));
        primaryStage.fullScreenProperty().addListener((observable, oldValue, newValue) -> Platform.runLater(() -> mapRedrawEvent.invoke()));

        // If program.properties has not been read yet, this call reads it. A load failure is then
        // logged before any of the handlers below are registered.
        String logFileLocation = Configuration.INSTANCE.getProperty(Configuration.LOGFILE_LOCATION_KEY);
        Logger.INSTANCE.setPrintTime(true);
        Logger.INSTANCE.setConsoleForcePrint(true);
        // The dialog handlers are built for EXCEPTION/CRITICAL and INFO_DIALOG messages. The
        // console and file handlers use their classes' DEFAULT_LEVELS, and the file handler gets
        // the configured log file location.
        Logger.INSTANCE.addLogHandler(new ExceptionDialogHandler(LogLevel.EXCEPTION, LogLevel.CRITICAL));
        Logger.INSTANCE.addLogHandler(new InfoDialogHandler(LogLevel.INFO_DIALOG));
        Logger.INSTANCE.addLogHandler(new ConsoleLogHandler(ConsoleLogHandler.DEFAULT_LEVELS));
        Logger.INSTANCE.addLogHandler(new FileLogHandler(logFileLocation, FileLogHandler.DEFAULT_LEVELS));
    }

    /**
     * The handler reads the stage's current full-screen state on every press and flips it, so
     * pressing Ctrl+F twice returns to the original mode.
     */
    private class FullScreenEventHandler implements EventHandler<KeyEvent> {
        private final Stage primaryStage;

        private FullScreenEventHandler(Stage primaryStage) {
            this.primaryStage = primaryStage;
        }

        @Override
        public void handle(KeyEvent event) {
            if (event.isControlDown() && event.getCode() == KeyCode.F) {
                primaryStage.setFullScreen(!primaryStage.isFullScreen());
            }
        }
    }

    private class AlwaysOnTopEventHandler implements EventHandler<KeyEvent> {
        private final Stage primaryStage;

        private AlwaysOnTopEventHandler(Stage primaryStage) {
            this.primaryStage = primaryStage;
        }

        @Override
        public void handle(KeyEvent event) {
            if (event.isControlDown() && event.getCode() == KeyCode.T) {
                primaryStage.setAlwaysOnTop(!primaryStage.isAlwaysOnTop());
            }
        }
    }

    /**
     * Unlike the two toggles, this handler has no state to flip; each Ctrl+C simply centres the
     * window again.
     */
    private class CenterOnScreenEventHandler implements EventHandler<KeyEvent> {
        private final Stage primaryStage;

        public CenterOnScreenEventHandler(Stage primaryStage) {
            this.primaryStage = primaryStage;
        }

        @Override
        public void handle(KeyEvent event) {
            if (event.isControlDown() && event.getCode() == KeyCode.C) {
                primaryStage.centerOnScreen();
            }
        }
    }
}
