package gui.dialogs;

import gui.INotifiable;

import javafx.scene.Node;
import javafx.scene.control.ButtonType;
import javafx.scene.control.DialogEvent;

/**
 * Shows any node with a button to close it; closing it counts as confirming.
 */
public class FxmlDialog extends DialogBase<ButtonType> {

    public FxmlDialog(Node content) {
        dialog.getDialogPane().setContent(content);
        dialog.getDialogPane().getButtonTypes().add(ButtonType.CLOSE);
    }

    /**
     * The notifiable is invoked whenever the dialog closes, by the button or by the window.
     */
    public void notifyOnClosing(INotifiable notifiable) {
        dialog.addEventHandler(DialogEvent.DIALOG_HIDDEN, event -> notifiable.invoke());
    }
}
