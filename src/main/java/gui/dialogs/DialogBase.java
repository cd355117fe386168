package gui.dialogs;

import javafx.scene.control.Dialog;
import javafx.scene.image.Image;
import javafx.stage.Stage;

/**
 * Modal dialog that yields a value of type T once the user confirms it.
 */
public abstract class DialogBase<T> {

    /**
     * Thrown when the dialog is closed or cancelled without a confirmed value.
     */
    public static class DialogClosedException extends Exception {
        public DialogClosedException() {
            super("Dialog closed without confirming");
        }
    }

    protected final Dialog<T> dialog = new Dialog<>();

    /**
     * Shows the dialog and waits until it is closed.
     */
    public T processDialog() throws DialogClosedException {
        return dialog.showAndWait().orElseThrow(DialogClosedException::new);
    }

    public void setTitle(String title) {
        dialog.setTitle(title);
    }

    public void setIcon(Image icon) {
        ((Stage) dialog.getDialogPane().getScene().getWindow()).getIcons().setAll(icon);
    }

    public void setWidth(double width) {
        dialog.getDialogPane().setPrefWidth(width);
    }

    public void setHeight(double height) {
        dialog.getDialogPane().setPrefHeight(height);
    }
}
