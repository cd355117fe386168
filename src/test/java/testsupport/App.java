package testsupport;

import gui.controllers.ImportController;
import gui.images.Images;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;
import java.util.function.Predicate;

import javafx.application.Platform;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.fxml.FXMLLoader;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.CheckMenuItem;
import javafx.scene.control.DialogPane;
import javafx.scene.control.ListView;
import javafx.scene.control.Menu;
import javafx.scene.control.MenuBar;
import javafx.scene.control.MenuItem;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;
import javafx.stage.Stage;
import javafx.stage.Window;

import log.LogLevel;
import log.Logger;
import log.interfaces.ILogMessage;
import log.logHandlers.BaseHandler;

import main.Main;

import org.testfx.api.FxToolkit;
import org.testfx.util.WaitForAsyncUtils;

/**
 * Starts the program once per test JVM (each test class runs in its own) and drives it as a user
 * would: menu items, dialogs and the log.
 */
public final class App {
    public static final List<ILogMessage> LOG = new CopyOnWriteArrayList<>();
    public static final File DBF_DIR = new File("src/test/resources/dbf");
    public static Stage stage;

    public static synchronized Stage start() throws Exception {
        if (stage == null) {
            stage = FxToolkit.registerPrimaryStage();
            FxToolkit.setupApplication(Main.class);
            Logger.INSTANCE.addLogHandler(new BaseHandler(LogLevel.ALL) {
                @Override
                public void processMessage(ILogMessage message) {
                    LOG.add(message);
                }

                @Override
                public void closeHandler() {
                }
            });
            // exception dialogs off, as a user switches them off, so that they do not pile up
            fire("Exception dialogs");
            WaitForAsyncUtils.waitForFxEvents();
        }
        return stage;
    }

    /**
     * Data > Import, with the three files of dir offered to the rows (a person would pick one
     * through the file chooser) and the offers taken; returns the dialog's rows.
     */
    public static List<Node> openImportAndTakeOffers(File dir) throws Exception {
        fire("Import");
        ListView<Node> rows = (ListView<Node>) dialogPane("Import").getContent();
        onFx(() -> {
            try {
                FXMLLoader loader = new FXMLLoader(App.class.getClassLoader().getResource("gui/fxmls/import.fxml"));
                loader.load();
                ((ImportController) loader.getController()).notifyWithDataFrom(dir, null);
            } catch (IOException ex) {
                throw new UncheckedIOException(ex);
            }
            rows.getItems().stream().flatMap(row -> row.lookupAll(".button").stream())
                    .map(button -> (Button) button)
                    .filter(button -> button.isVisible() && button.getText().startsWith("Found file"))
                    .forEach(Button::fire);
        });
        return rows.getItems();
    }

    /** Imports the test DBF files and waits for the graph. */
    public static void importData() throws Exception {
        List<Node> rows = openImportAndTakeOffers(DBF_DIR);
        waitUntil("all rows read", () -> rows.stream()
                .allMatch(row -> ((ImageView) row.lookup(".image-view")).getImage() == Images.SUCCESS));
        press("Import", ButtonType.CLOSE);
        waitForLog("Graph built");
    }

    /** Types URL, user and password into the open connect dialog and confirms it. */
    public static void connectWith(String url, String user, String password) throws Exception {
        DialogPane pane = dialogPane("Connect to database");
        onFx(() -> {
            List<Node> fields = List.copyOf(pane.lookupAll(".text-field"));
            ((TextField) fields.get(0)).setText(url);
            ((TextField) fields.get(1)).setText(user);
            ((TextField) fields.get(2)).setText(password);
        });
        press("Connect to database", ButtonType.OK);
    }

    /**
     * Clicks the menu item later on the FX thread, since it may open a modal dialog. A click
     * toggles a check item before its action runs.
     */
    public static void fire(String text) {
        Platform.runLater(() -> {
            MenuItem item = menuItem(text);
            if (item instanceof CheckMenuItem) {
                ((CheckMenuItem) item).setSelected(!((CheckMenuItem) item).isSelected());
            }
            item.fire();
        });
    }

    public static MenuItem menuItem(String text) {
        MenuBar menuBar = (MenuBar) stage.getScene().getRoot().lookup(".menu-bar");
        return menuBar.getMenus().stream().flatMap(menu -> menu.getItems().stream())
                .filter(item -> text.equals(item.getText())).findFirst().orElseThrow();
    }

    public static Menu menu(String text) {
        MenuBar menuBar = (MenuBar) stage.getScene().getRoot().lookup(".menu-bar");
        return menuBar.getMenus().stream().filter(menu -> text.equals(menu.getText())).findFirst().orElseThrow();
    }

    public static <T extends Node> T lookup(String selector) {
        return (T) stage.getScene().getRoot().lookup(selector);
    }

    /** The values that these properties take off the FX thread, from now on. */
    public static List<Object> changesOffFxThread(ObservableValue<?>... properties) throws Exception {
        List<Object> changes = new CopyOnWriteArrayList<>();
        ChangeListener<Object> listener = (property, before, after) -> {
            if (!Platform.isFxApplicationThread()) {
                changes.add(after);
            }
        };
        onFx(() -> Arrays.stream(properties).forEach(property -> property.addListener(listener)));
        return changes;
    }

    public static void onFx(Runnable runnable) throws Exception {
        WaitForAsyncUtils.asyncFx(runnable).get(10, TimeUnit.SECONDS);
        WaitForAsyncUtils.waitForFxEvents();
    }

    public static void waitUntil(String what, Callable<Boolean> condition) throws Exception {
        try {
            WaitForAsyncUtils.waitFor(20, TimeUnit.SECONDS, condition);
        } catch (TimeoutException ex) {
            throw new AssertionError("Timed out waiting for " + what, ex);
        }
    }

    public static ILogMessage waitForLog(Predicate<ILogMessage> predicate, String what) throws Exception {
        waitUntil("log: " + what, () -> LOG.stream().anyMatch(predicate));
        return LOG.stream().filter(predicate).findFirst().orElseThrow();
    }

    public static ILogMessage waitForLog(String text) throws Exception {
        return waitForLog(message -> message.getMessage().contains(text), text);
    }

    public static boolean logged(String text) {
        return LOG.stream().anyMatch(message -> message.getMessage().contains(text));
    }

    /** The showing window with this title, once it is there. */
    public static Stage window(String title) throws Exception {
        waitUntil("window " + title, () -> showing(title));
        return WaitForAsyncUtils.waitForAsyncFx(10_000, () -> findWindow(title));
    }

    private static Stage findWindow(String title) {
        return (Stage) Window.getWindows().stream()
                .filter(window -> window instanceof Stage && window.isShowing() && title.equals(((Stage) window).getTitle()))
                .findFirst().orElse(null);
    }

    public static boolean showing(String title) {
        return WaitForAsyncUtils.waitForAsyncFx(10_000, () -> findWindow(title) != null);
    }

    public static DialogPane dialogPane(String title) throws Exception {
        return (DialogPane) window(title).getScene().getRoot().lookup(".dialog-pane");
    }

    /** Presses a dialog's button, later on the FX thread, as it may end a nested event loop. */
    public static void press(String title, ButtonType buttonType) throws Exception {
        DialogPane pane = dialogPane(title);
        Platform.runLater(() -> ((Button) pane.lookupButton(buttonType)).fire());
        waitUntil("closing " + title, () -> !showing(title));
    }
}
