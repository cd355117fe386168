/*
 * Keeps a JavaFX tree of every logged message under an "Events" root. The root has one child node
 * per distinct log level key. Each message is added on the JavaFX thread as the first child of its
 * level node, and the counters of both the root and that level are raised. Selecting a message
 * node opens a detached pop-over with its caption, text and, if present, the exception trace.
 * Level nodes show their label and count.
 */
package log.logHandlers;

import java.util.HashMap;
import java.util.Objects;

import javafx.application.Platform;
import javafx.scene.control.Label;
import javafx.scene.control.TextArea;
import javafx.scene.control.TreeItem;
import javafx.scene.control.TreeView;
import javafx.scene.layout.VBox;
import javafx.scene.text.Font;
import javafx.scene.text.FontWeight;

import log.LogLevel;
import log.LogMessage;
import log.interfaces.ILogMessage;

import lombok.AllArgsConstructor;

import org.controlsfx.control.PopOver;

public class TreeViewLog extends BaseHandler {

    /**
     * TreeView to be managed
     */
    private final TreeView<CustomTreeItem> treeviewLog;
    private final TreeViewRootItem root;

    /**
     * Roots which each level holds
     */
    private final HashMap<Integer, TreeItem<CustomTreeItem>> subRootNodes;


    public TreeViewLog(TreeView<CustomTreeItem> treeviewLog) {
        super(LogLevel.ALL);
        this.treeviewLog = treeviewLog;
        treeviewLog.setPrefSize(500, 300);

        subRootNodes = new HashMap<>();

        //Adding roots for every level of log
        for (LogLevel logLevel : LogLevel.getAllLevels()) {
            if (subRootNodes.containsKey(logLevel.getKey()))
                continue;

            subRootNodes.put(logLevel.getKey(), new TreeItem<>(new TreeViewRootItem(logLevel.toString())));
        }

        root = new TreeViewRootItem("Events");
        TreeItem<CustomTreeItem> rootNode = new TreeItem<>(root);

        // Children are added in HashMap iteration order, which may differ from the order of the
        // level list.
        subRootNodes.forEach((key, value) -> rootNode.getChildren().add(value));
        treeviewLog.setRoot(rootNode);


        // A single pop-over is shared by all selections; each selection replaces its title and
        // content.
        PopOver pop = new PopOver();
        treeviewLog.getSelectionModel().selectedItemProperty()
                .addListener((observable, oldValue, newValue) -> {
                    // A cleared selection has no item to show.
                    if (newValue != null)
                        newValue.getValue().pop(pop);
                });

        treeviewLog.getRoot().setExpanded(true);

    }


    @Override
    public void processMessage(ILogMessage message) {
        final int key = message.getLogLevel().getKey();
        Platform.runLater(() -> {
            // The root counts every message, even one whose level key has no node of its own.
            ++root.count;
            //Only levels which have their own node
            if (subRootNodes.containsKey(key)) {
                TreeItem<CustomTreeItem> treeItem = new TreeItem<>();
                TreeViewLogMessage treeViewLogMessage = new TreeViewLogMessage(message, treeItem);

                treeItem.setValue(treeViewLogMessage);
                // Inserting at index 0 keeps the newest message at the top of its level.
                subRootNodes.get(key).getChildren().add(0, treeItem);
                // Raising the count changes only the item's value. Whether the tree redraws the
                // new number depends on the cell being refreshed.
                ++((TreeViewRootItem) subRootNodes.get(key).getValue()).count;
            }
        });
    }

    @Override
    public void closeHandler() {
    }

    @Override
    public String toString() {
        return "TreeViewLog(treeviewLog=" + this.treeviewLog + ", root=" + this.root + ", subRootNodes=" + this.subRootNodes + ")";
    }

    /**
     * Category node; the count it displays is raised by processMessage on the JavaFX thread.
     */
    private class TreeViewRootItem extends CustomTreeItem {

        /**
         * Count of messages in this node
         */
        private int count;

        public TreeViewRootItem(String message) {
            super(message);
        }

        @Override
        public String toString() {
            return String.format("%s\t\t\tpočet: %d", super.toString(), count);
        }

        @Override
        public void pop(PopOver pop) {

        }
    }

    private class TreeViewLogMessage extends CustomTreeItem {

        private final ILogMessage logMessage;
        private final TreeItem<CustomTreeItem> treeItem;

        public TreeViewLogMessage(ILogMessage logMessage, TreeItem<CustomTreeItem> treeItem) {
            // The text the tree shows for the entry is fixed here as "time - message".
            super(String.format("%s - %s", logMessage.getLogTime(), logMessage.getMessage()));
            this.logMessage = logMessage;
            this.treeItem = treeItem;
        }


        @Override
        public void pop(PopOver pop) {
            pop.setTitle(logMessage.getCaption());

            Label messageLabel = new Label("Message:");
            Label exceptionLabel = new Label("Exception:");
            Label message = new Label(logMessage.getMessage());
            // The trace is formatted by a fresh default formatter, not by the handler's current
            // formatter, so a changed formatter does not affect the pop-over.
            TextArea exception = new TextArea(new LogMessage.DefaultLogMessageFormatter().formatException(logMessage));
            VBox vbox = new VBox(messageLabel, message, exceptionLabel, exception);

            pop.setPrefSize(200, 100);
            pop.setDetached(true);

            Font labelFont = Font.font("Default", FontWeight.BOLD, 20);

            exception.setEditable(false);
            messageLabel.setFont(labelFont);
            exceptionLabel.setFont(labelFont);

            //Removing exception stacktace if none exception
            if (Objects.isNull(logMessage.getException())) {
                // With no exception, both the label and the text area are removed, leaving only
                // the message.
                vbox.getChildren().removeAll(exception, exceptionLabel);
            }

            pop.setContentNode(vbox);
            // The pop-over is opened over the tree's window, so the tree must already be in a
            // shown scene.
            pop.show(treeviewLog.getScene().getWindow());
        }

    }

    /**
     * The tree's default cells display an item's toString, so the message string given to the
     * generated constructor is the shown label. pop is the hook run when the item is selected.
     */
    @AllArgsConstructor
    public static abstract class CustomTreeItem {

        private final String message;

        @Override
        public String toString() {
            return message;
        }

        public abstract void pop(PopOver pop);
    }


}
