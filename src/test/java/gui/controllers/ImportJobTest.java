/*
 * Drives the running program's import end to end. It passes App.openImportAndTakeOffers a folder
 * in which another file's layout carries the hectometre posts' name, then checks the rows offered
 * and the logged read error. It then imports the data and checks that the rows' progress and text
 * changed only on the FX thread, and that each import step was logged.
 */
package gui.controllers;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static testsupport.App.waitForLog;

import gui.images.Images;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javafx.beans.value.ObservableValue;
import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ProgressBar;
import javafx.scene.control.TextField;
import javafx.scene.image.ImageView;

import log.LogLevel;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import testsupport.App;

class ImportJobTest {

    @BeforeAll
    static void startProgram() throws Exception {
        App.start();
    }

    @Test
    void importReadsTheOfferedFilesAndBuildsTheGraph() throws Exception {
        // a file of another layout under the hectometre posts' name fails its row only
        Path otherLayout = Files.createTempDirectory("other-layout");
        // The copy uses the name of the hectometre posts in upper case but holds the layout of
        // jine.dbf.
        Files.copy(new File(App.DBF_DIR, "jine.dbf").toPath(), otherLayout.resolve("HEKTOMETROVNIKY.DBF"));
        List<Node> rows = App.openImportAndTakeOffers(otherLayout.toFile());
        // Each row's text field shows FileInfo.toString, the file type followed by the configured
        // file name, and all three expected files are listed.
        assertEquals(List.of("Hectometrics (hektometrovniky.dbf)", "Stations (stanice.dbf)", "Tudu -> Tdnu (naduseky.dbf)"),
                rows.stream().map(row -> ((TextField) row.lookup(".text-field")).getText()).collect(Collectors.toList()));
        waitForLog(message -> message.getLogLevel() == LogLevel.EXCEPTION
                && message.getMessage().startsWith("Error reading DBF"), "read error");
        // Identity comparison works because Images keeps each icon as one shared constant.
        assertTrue(((ImageView) rows.get(0).lookup(".image-view")).getImage() == Images.CROSS);
        App.press("Import", ButtonType.CLOSE);

        // the rows show the reads' progress on the FX thread alone
        List<Object> offFxThread = App.changesOffFxThread(rows.stream()
                .flatMap(row -> Stream.of(((ProgressBar) row.lookup(".progress-bar")).progressProperty(),
                        ((TextField) row.lookup(".text-field")).textProperty()))
                .toArray(ObservableValue[]::new));
        App.importData();
        assertEquals(List.of(), offFxThread);
        // The message is also passed as the failure text, so a failed check names the missing log
        // line.
        for (String read : List.of("Hectometrics imported", "Stations imported", "Tudu -> Tdnu imported",
                "All data imported")) {
            assertTrue(App.logged(read), read);
        }
    }
}
