/*
 * Builds a modal form of three labelled fields on a grid and turns an OK press into a
 * ConnectionMetadata holding the typed URL, user and password. Cancel yields null, which
 * DialogBase.processDialog turns into a DialogClosedException.
 */
package gui.dialogs;

import gui.images.Images;

import javafx.scene.control.ButtonType;
import javafx.scene.control.Label;
import javafx.scene.control.PasswordField;
import javafx.scene.control.TextField;
import javafx.scene.layout.GridPane;

import oracle.ConnectionMetadata;

/**
 * Asks for the JDBC URL, the user and the password of a database connection.
 */
public class ConnectDialog extends DialogBase<ConnectionMetadata> {

    private final TextField url = new TextField();
    private final TextField user = new TextField();
    private final PasswordField password = new PasswordField();

    public ConnectDialog() {
        GridPane grid = new GridPane();
        grid.setHgap(10);
        grid.setVgap(10);
        grid.addRow(0, new Label("URL:"), url);
        grid.addRow(1, new Label("User:"), user);
        grid.addRow(2, new Label("Password:"), password);
        url.setPrefColumnCount(30);

        dialog.getDialogPane().setContent(grid);
        dialog.getDialogPane().getButtonTypes().addAll(ButtonType.OK, ButtonType.CANCEL);
        // The converter reads the fields only when the dialog closes, so the values used are the
        // ones on screen at that moment.
        dialog.setResultConverter(button -> button == ButtonType.OK
                ? new ConnectionMetadata(url.getText(), user.getText(), password.getText()) : null);
        setTitle("Connect to database");
        setIcon(Images.DATABASE_CONNECTED);
    }
}
