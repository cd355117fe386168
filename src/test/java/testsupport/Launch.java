package testsupport;

import javafx.application.Application;

import main.Main;

/** Starts the program in a process of its own, with JavaFX on the class path. */
public class Launch {
    public static void main(String[] args) {
        Application.launch(Main.class, args);
    }
}
