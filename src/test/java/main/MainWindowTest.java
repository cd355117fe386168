/*
 * Tests the running program's main window: its title, menus and file log, exit status 2 when a
 * launch finds no settings, the Ctrl shortcuts, the jobs link and list, the log tree, and the
 * exception indicator with its dialog. All tests except the launch test share one program started
 * by App.start, and each test that opens a dialog closes it before ending. Actions run on the FX
 * thread through onFx, fire or Platform.runLater, and results are awaited with waitUntil or
 * WaitForAsyncUtils rather than read at once.
 */
package main;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.App.fire;
import static testsupport.App.lookup;
import static testsupport.App.onFx;
import static testsupport.App.stage;
import static testsupport.App.waitUntil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javafx.application.Platform;
import javafx.event.Event;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogPane;
import javafx.scene.control.Hyperlink;
import javafx.scene.control.Label;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuBar;
import javafx.scene.control.TextField;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.image.ImageView;
import javafx.scene.input.KeyCode;
import javafx.scene.input.KeyEvent;
import javafx.scene.input.MouseButton;
import javafx.scene.input.MouseEvent;
import javafx.stage.Window;

import log.LogLevel;
import log.Logger;
import log.logHandlers.ExceptionDialogHandler;

import org.controlsfx.control.PopOver;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.testfx.util.WaitForAsyncUtils;

import testsupport.App;

import threads.JobsMonitor;
import threads.MultipleThreadAsync;
import threads.SequentialThreadsWrapper;
import threads.interfaces.IMultipleThreadHandler;

class MainWindowTest {

    @BeforeAll
    static void startProgram() throws Exception {
        App.start();
    }

    @Test
    void startOpensWindowWithMenusAndLogsToConsoleAndFile() throws Exception {
        assertEquals("Rail generation", stage.getTitle());
        MenuBar menuBar = lookup(".menu-bar");
        assertEquals(List.of("Data", "Database", "Map", "Log"),
                menuBar.getMenus().stream().map(menu -> menu.getText()).collect(Collectors.toList()));
        assertTrue(lookup("#zoomFactor").isVisible());
        // No job runs right after start, so the jobs box is hidden.
        assertFalse(lookup("#jobsBox").isVisible());

        Logger.INSTANCE.log(LogLevel.INFO, "Message for the log file");
        // The log file path comes from the same Configuration the program uses, and the message
        // must already be in the file when log returns.
        String logFile = Configuration.INSTANCE.getProperty(Configuration.LOGFILE_LOCATION_KEY);
        assertTrue(Files.readString(Path.of(logFile)).contains("Message for the log file"));
    }

    @Test
    void missingSettingsEndTheProgramWithStatus2() throws Exception {
        File emptyDir = Files.createTempDirectory("no-settings").toFile();
        // A separate JVM runs from an empty temporary folder, so no settings file is found. It
        // uses the current JVM's command, or java from the path when that is unknown, and passes
        // the class path and headless Monocle settings so JavaFX can start without a display.
        Process process = new ProcessBuilder(ProcessHandle.current().info().command().orElse("java"),
                "-cp", System.getProperty("java.class.path"),
                "-Dglass.platform=Monocle", "-Dmonocle.platform=Headless", "-Dprism.order=sw",
                "testsupport.Launch")
                .directory(emptyDir).redirectErrorStream(true).start();
        assertTrue(process.waitFor(60, TimeUnit.SECONDS));
        // The process output becomes the failure message, and the 60-second wait keeps a hung
        // launch from stalling the suite.
        assertEquals(2, process.exitValue(), new String(process.getInputStream().readAllBytes()));
    }

    @Test
    void ctrlKeysToggleFullScreenAndAlwaysOnTopAndCentre() throws Exception {
        // Ctrl+C is expected to centre the window, so the stage is first moved to x = 0 and must
        // leave it.
        onFx(() -> stage.setX(0));
        releaseCtrl(KeyCode.C);
        assertNotEquals(0, stage.getX());

        releaseCtrl(KeyCode.T);
        assertTrue(stage.isAlwaysOnTop());
        // Each shortcut toggles its state, so a second release restores it.
        releaseCtrl(KeyCode.T);
        assertFalse(stage.isAlwaysOnTop());

        releaseCtrl(KeyCode.F);
        assertTrue(stage.isFullScreen());
        releaseCtrl(KeyCode.F);
        assertFalse(stage.isFullScreen());
    }

    private static void releaseCtrl(KeyCode code) throws Exception {
        // The KeyEvent flags after the key code are shift, control, alt and meta, so only Ctrl is
        // held.
        onFx(() -> Event.fireEvent(stage.getScene(),
                new KeyEvent(KeyEvent.KEY_RELEASED, "", "", code, false, true, false, false)));
    }

    @Test
    void runningJobsShowInTheLinkAndItsList() throws Exception {
        CountDownLatch release = new CountDownLatch(1);
        // The job blocks on the latch, so it stays in the monitor until release.countDown below;
        // an interrupt also lets it end.
        JobsMonitor.INSTANCE.registerThread(42, new MultipleThreadAsync("Waiting test job", () -> {
            try {
                release.await();
            } catch (InterruptedException ignored) {
            }
        }), true);

        Hyperlink jobsInfo = lookup("#jobsInfo");
        waitUntil("jobs link", () -> lookup("#jobsBox").isVisible() && "1 jobs running".equals(jobsInfo.getText()));

        Platform.runLater(jobsInfo::fire);
        ListView<?> jobs = (ListView<?>) App.dialogPane("Jobs list").getContent();
        // The lookup runs on the FX thread, where the list's cells are built.
        Label jobInfo = (Label) WaitForAsyncUtils.waitForAsyncFx(5000, () -> jobs.lookup("#jobInfo"));
        waitUntil("job name", () -> "Waiting test job".equals(jobInfo.getText()));

        release.countDown();
        // Releasing the job must empty the list and then hide the link.
        waitUntil("job list emptied", () -> jobs.getItems().isEmpty());
        waitUntil("jobs link hidden", () -> !lookup("#jobsBox").isVisible());
        App.press("Jobs list", ButtonType.CLOSE);

        // a job whose work fails still ends, run alone or as a step of a sequence
        CountDownLatch ended = new CountDownLatch(2);
        Runnable failing = () -> {
            throw new IllegalStateException("Failing test job");
        };
        int key = 43;
        // Both jobs get the same throwing Runnable under the keys 43 and 44. The latch of two
        // reaches zero only if each job calls its completion notifier despite the exception.
        for (IMultipleThreadHandler job : List.of(new MultipleThreadAsync("Failing job", failing),
                new SequentialThreadsWrapper("Failing steps", failing))) {
            job.addCompletionNotifier(ended::countDown);
            JobsMonitor.INSTANCE.registerThread(key++, job, true);
        }
        assertTrue(ended.await(10, TimeUnit.SECONDS));
    }

    @Test
    void logWindowShowsEventsByLevelWithDetails() throws Exception {
        Logger.INSTANCE.log(LogLevel.INFO, "An event for the tree");
        fire("Show log");
        TreeView<?> tree = (TreeView<?>) App.dialogPane("Log events").getContent();

        // The top-level items are the log levels, matched by how their text starts; their children
        // are events, matched by how their text ends.
        TreeItem<?> info = tree.getRoot().getChildren().stream()
                .filter(level -> level.getValue().toString().startsWith("Information")).findFirst().orElseThrow();
        TreeItem<?> event = info.getChildren().stream()
                .filter(item -> item.getValue().toString().endsWith("An event for the tree")).findFirst().orElseThrow();

        // The raw cast lets a TreeItem<?> be selected in a TreeView<?>.
        onFx(() -> ((TreeView) tree).getSelectionModel().select(event));
        // Selecting the event must show a PopOver holding a label with the message. The windows
        // are scanned on the FX thread, and the scan repeats until it succeeds.
        App.waitUntil("details", () -> WaitForAsyncUtils.waitForAsyncFx(5000, () -> Window.getWindows().stream()
                .anyMatch(window -> window instanceof PopOver && window.isShowing()
                        && window.getScene().getRoot().lookupAll(".label").stream()
                        .anyMatch(label -> "An event for the tree".equals(((Label) label).getText())))));
        App.press("Log events", ButtonType.CLOSE);
    }

    @Test
    void exceptionsBlinkTheIndicatorWhichOpensTheDialogAndDialogsCanBeSwitched() throws Exception {
        ImageView indicator = lookup("#exceptionIndicator");
        List<Object> offFxThread = App.changesOffFxThread(indicator.imageProperty());
        Logger.INSTANCE.log(LogLevel.EXCEPTION, "Indicated failure", new IllegalStateException("boom"));
        // With exception dialogs still off, an exception log only starts the indicator and opens
        // no Warning dialog.
        assertFalse(App.showing("Warning"));

        waitUntil("blinking", () -> indicator.getImage() != null);
        // A synthetic primary press on the indicator opens the Warning dialog that carries the
        // logged message.
        onFx(() -> Event.fireEvent(indicator, new MouseEvent(MouseEvent.MOUSE_PRESSED, 1, 1, 1, 1,
                MouseButton.PRIMARY, 1, false, false, false, false, true, false, false, true, false, false, null)));
        assertTrue(dialogTexts("Warning").contains("Indicated failure"));
        App.press("Warning", ButtonType.CLOSE);

        fire("Exception dialogs");
        // The menu item switches ExceptionDialogHandler.handlerEnabled on; waiting for the flag
        // before logging makes the next exception open its dialog directly.
        waitUntil("dialogs on", () -> ExceptionDialogHandler.handlerEnabled);
        Logger.INSTANCE.log(LogLevel.EXCEPTION, "Failure with dialogs on", new IllegalStateException("bang"));
        waitUntil("dialog", () -> dialogTexts("Warning").contains("Failure with dialogs on"));
        App.press("Warning", ButtonType.CLOSE);
        assertEquals(List.of(), offFxThread);
    }

    private static List<String> dialogTexts(String title) throws Exception {
        DialogPane pane = App.dialogPane(title);
        // Collects the texts of every text field in the titled dialog, read on the FX thread; the
        // Warning dialog shows the logged message in one of them.
        return WaitForAsyncUtils.waitForAsyncFx(5000, () -> pane.lookupAll(".text-field").stream()
                .map(field -> ((TextField) field).getText()).collect(Collectors.toList()));
    }
}
