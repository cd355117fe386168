/*
 * Loads every icon of the program once, when the class is first used, into constants that the
 * whole interface shares. Each constant is a single Image instance, so code can compare icons by
 * identity.
 */
package gui.images;

import javafx.scene.image.Image;

/**
 * Icons of the program, each read once from its PNG beside this class's resources.
 */
public class Images {
    public static final Image APP = load("app.png");
    public static final Image IMPORT = load("import.png");
    public static final Image EXPORT_DB = load("export_db.png");
    public static final Image DATA = load("data.png");
    public static final Image DATABASE_CONNECTED = load("database_connected.png");
    public static final Image DATABASE_DISCONNECTED = load("database_disconnected.png");
    public static final Image COMMIT = load("commit.png");
    public static final Image ROLLBACK = load("rollback.png");
    public static final Image MAP = load("map.png");
    public static final Image REFRESH_MAP = load("refresh_map.png");
    public static final Image RATIO = load("ratio.png");
    public static final Image SAVE = load("save.png");
    public static final Image LOG = load("log.png");
    public static final Image VIEW = load("view.png");
    public static final Image EXCEPTION = load("exception.png");
    public static final Image WARNING = load("warning.png");
    public static final Image SUCCESS = load("success.png");
    public static final Image CROSS = load("cross.png");

    private static Image load(String name) {
        // The name is resolved under gui/images on the class path, and the resource URL is handed
        // to Image as text. A missing PNG makes getResource return null, so the call throws a
        // NullPointerException and the class fails to initialise.
        return new Image(Images.class.getClassLoader().getResource("gui/images/" + name).toExternalForm());
    }
}
