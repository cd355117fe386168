/*
 * Builds the import list: one row per entry of FILE_DESCRIPTIONS, each loaded from
 * import_item.fxml with its own ImportItemController that writes into one shared
 * ImportDataWrapper. When a row's file is chosen, the row reports that file's directory here, and
 * the other rows that are not yet loaded are offered same-named DBF files from it. checkAllLoaded,
 * also reached through invoke, reports whether every row is loaded. Once all rows are loaded and
 * any has changed, it hands the shared data onward and clears the changed flags. Rows and data sit
 * in static fields, so every instance shows the same rows and data.
 */
package gui.controllers;

import gui.INotifiable;
import gui.INotifyWithData;
import gui.INotifyWithDataFrom;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.ResourceBundle;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import javafx.collections.FXCollections;
import javafx.fxml.FXML;
import javafx.fxml.FXMLLoader;
import javafx.fxml.Initializable;
import javafx.scene.Node;
import javafx.scene.Parent;
import javafx.scene.control.ListView;

import log.LogLevel;
import log.Logger;

import lombok.AccessLevel;
import lombok.AllArgsConstructor;
import lombok.RequiredArgsConstructor;

import main.Configuration;

import operations.importing.FileInfo;
import operations.importing.FileType;
import operations.importing.ImportDataWrapper;
import operations.importing.interfaces.IFileInfo;

public class ImportController implements Initializable, INotifiable, INotifyWithDataFrom<File, ImportItemController> {

    /**
     * Static, so the rows built by the first initialize are reused by later instances; each row's
     * controller keeps reporting file choices to the instance that built it.
     */
    private final static Collection<ItemControllerWrapper> ITEM_CONTROLLER_WRAPPERS = new LinkedList<>();
    /**
     * Single target filled by every row's reader; the same object is handed to notifiable each
     * time.
     */
    private final static ImportDataWrapper DATA_WRAPPER = new ImportDataWrapper();
    private INotifyWithData<ImportDataWrapper> notifiable;
    private INotifyWithData<Boolean> importDataStatus;

    @FXML
    private ListView<Node> importListView;

    /**
     * The order here sets the order of the rows in the list view.
     */
    private final FileInfo[] FILE_DESCRIPTIONS = new FileInfo[] {
            new FileInfo(Configuration.INSTANCE.getProperty(Configuration.HECTOMETRICS_FILENAME_KEY), FileType.HEKTOMETROVNIKY),
            new FileInfo(Configuration.INSTANCE.getProperty(Configuration.STATIONS_FILENAME_KEY), FileType.STANICE),
            new FileInfo(Configuration.INSTANCE.getProperty(Configuration.NADUSEKY_FILENAME_KEY), FileType.NADUSEK)
    };

    public void initialize(URL location, ResourceBundle resources) {
        // item controllers are shared across instances and created only once
        if (ITEM_CONTROLLER_WRAPPERS.size() == 0) {
            try {
                for (FileInfo fileInfo : FILE_DESCRIPTIONS) {
                    // A fresh loader per file gives each row its own node and controller instance.
                    FXMLLoader loader = new FXMLLoader(getClass().getClassLoader().getResource("gui/fxmls/import_item.fxml"));
                    Parent root = loader.load();
                    ImportItemController controller = loader.getController();
                    // setFileInfo writes into the row's text field, so it must follow load(),
                    // which injects the FXML fields.
                    controller.setFileInfo(fileInfo);
                    controller.setDataWrapper(DATA_WRAPPER);
                    // The row reports chosen directories back through notifyWithDataFrom.
                    controller.setNotifiableByData(this);
                    ITEM_CONTROLLER_WRAPPERS.add(new ItemControllerWrapper(root, controller, fileInfo));
                }
            } catch (IOException ex) {
                Logger.INSTANCE.log(LogLevel.EXCEPTION, "Error loading import_item.fxml", ex);
            }
        }

        // Rebuilt from the shared wrappers on every initialize, replacing whatever the view held.
        List<Node> nodes = ITEM_CONTROLLER_WRAPPERS.stream().map(item -> item.node).collect(Collectors.toList());
        importListView.getItems().clear();
        importListView.setItems(FXCollections.observableList(nodes));
    }

    /**
     * Example: with three rows of which two are loaded, allLoaded is false, the status receives
     * false and nothing is forwarded. With all three loaded and one changed, the status receives
     * true, notifiable gets DATA_WRAPPER and every changed flag is cleared, so a repeat call
     * forwards nothing until a row finishes reading again. With no rows, allMatch gives true and
     * anyMatch false, so the status is true but nothing is forwarded.
     */
    public void checkAllLoaded() {
        boolean anyChanged = ITEM_CONTROLLER_WRAPPERS
                .stream()
                .map(item -> item.controller)
                .anyMatch(ImportItemController::isChanged);
        boolean allLoaded = ITEM_CONTROLLER_WRAPPERS
                .stream()
                .map(item -> item.controller)
                .allMatch(ImportItemController::isLoaded);
        // importDataStatus is used without a null check, so setImportDataStatus must be called
        // first; notifiable, by contrast, may be absent.
        importDataStatus.notifyWithData(allLoaded);
        if (allLoaded && anyChanged && Objects.nonNull(notifiable)) {
            notifiable.notifyWithData(DATA_WRAPPER);
            ITEM_CONTROLLER_WRAPPERS.forEach(item -> {
                item.controller.setChanged(false);
            });
        }
    }

    @Override
    public void invoke() {
        checkAllLoaded();
    }

    @Override
    public void notifyWithDataFrom(File file, ImportItemController importItemController) {
        // file is the directory of the chosen file; listFiles returns null when it is not a
        // directory or cannot be read, and then no suggestions are made.
        File[] files = file.listFiles();
        if (files == null) {
            return;
        }

        // Subdirectories are dropped; only name lookups follow.
        Collection<File> filesFound = Arrays.stream(files)
                .filter(File::isFile)
                .collect(Collectors.toSet());

        // offer matching files from the same directory to the other, not yet loaded items
        ITEM_CONTROLLER_WRAPPERS
                .stream()
                .filter(item -> item.controller != importItemController)
                .filter(item -> !item.controller.isLoaded())
                .forEach(new FileConsumerWrapper(filesFound));
    }

    public void setNotifiable(INotifyWithData<ImportDataWrapper> notifiable) {
        this.notifiable = notifiable;
    }

    public void setImportDataStatus(INotifyWithData<Boolean> importDataStatus) {
        this.importDataStatus = importDataStatus;
    }

    /**
     * Keeps a row's node, controller and file description together, so the list view, the status
     * checks and the name matching all read from one place.
     */
    @AllArgsConstructor
    private class ItemControllerWrapper {
        final Node node;
        final ImportItemController controller;
        final IFileInfo fileInfo;
    }

    /**
     * Matches each row's configured name plus ".dbf" against the listing, ignoring case; for
     * example a name "abc" matches "ABC.DBF". A match only gives the row a suggestion button, and
     * reading starts when the user clicks it.
     */
    @RequiredArgsConstructor(access = AccessLevel.PRIVATE)
    private class FileConsumerWrapper implements Consumer<ItemControllerWrapper> {
        final Collection<File> files;
        @Override
        public void accept(ItemControllerWrapper itemControllerWrapper) {
            String controllerFileName = itemControllerWrapper.fileInfo.getFileName().toLowerCase() + ".dbf";
            Optional<File> file = files
                    .stream()
                    .filter(f -> f.getName().toLowerCase().equals(controllerFileName))
                    .findAny();
            file.ifPresent(itemControllerWrapper.controller::provideFile);
        }
    }
}
