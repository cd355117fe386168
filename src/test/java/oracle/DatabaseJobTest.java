/*
 * Drives the started program through its menus against an H2 file database in Oracle mode,
 * checking what the database jobs log and what reaches the tables. The three tests run in a fixed
 * order and build on one another: the first runs before any data or connection exists, the second
 * leaves the program disconnected, and the third imports, exports, commits and rolls back. Log
 * checks count messages over the whole run, because App.LOG keeps every message since start.
 */
package oracle;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static testsupport.App.fire;
import static testsupport.App.waitForLog;

import gui.images.Images;

import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.List;

import javafx.scene.control.ButtonType;
import javafx.scene.image.ImageView;

import log.LogLevel;
import log.Logger;
import log.interfaces.ILogMessage;
import log.logHandlers.BaseHandler;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.testfx.util.WaitForAsyncUtils;

import testsupport.App;

@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class DatabaseJobTest {
    private static String url;

    @BeforeAll
    static void startProgram() throws Exception {
        App.start();
        // A file database in a fresh temporary directory, so that the last test can open a second
        // JDBC connection to the same data beside the program's own.
        url = "jdbc:h2:" + Files.createTempDirectory("rail-db").resolve("rail") + ";MODE=Oracle";
    }

    @Test
    @Order(1)
    void withoutDataOrConnectionTheJobsOnlyTellWhatIsMissing() throws Exception {
        fire("Export");
        waitForLog(message -> message.getLogLevel() == LogLevel.INFO_DIALOG
                && message.getMessage().equals("Import data first"), "Import data first");
        // The refusal comes as an information dialog, which is closed here before the next menu
        // item is fired.
        App.press("Information", ButtonType.OK);

        fire("Commit");
        waitForLog("Connect to database first");
        // Rollback is fired only once the commit job's box has been hidden again.
        App.waitUntil("commit job ended", () -> !App.lookup("#jobsBox").isVisible());
        fire("Rollback");
        // Both refusals log the same text, so only a second match shows that Rollback was refused
        // too; one match is already there from Commit.
        App.waitUntil("both refused", () -> App.LOG.stream()
                .filter(message -> message.getMessage().equals("Connect to database first")).count() == 2);

        fire("Disconnect");
        waitForLog("Cannot disconnect from database - no running connection");
    }

    @Test
    @Order(2)
    void connectAndDisconnectTurnTheDatabaseIcon() throws Exception {
        fire("Connect");
        App.connectWith(url, "rail", "rail");
        waitForLog("Connection created");
        // Icons are compared by identity with the Images constants.
        App.waitUntil("connected icon", () -> databaseIcon() == Images.DATABASE_CONNECTED);

        fire("Disconnect");
        waitForLog("Connection closed");
        App.waitUntil("disconnected icon", () -> databaseIcon() == Images.DATABASE_DISCONNECTED);

        fire("Connect");
        // Same URL and user with another password; the icon has to stay on the disconnected image.
        App.connectWith(url, "rail", "wrong");
        waitForLog("Error connecting to database");
        assertSame(Images.DATABASE_DISCONNECTED, databaseIcon());
    }

    /**
     * Reads the Database menu's graphic on the FX thread, waiting at most 5000 ms.
     */
    private static Object databaseIcon() throws Exception {
        return WaitForAsyncUtils.waitForAsyncFx(5000,
                () -> ((ImageView) App.menu("Database").getGraphic()).getImage());
    }

    @Test
    @Order(3)
    void exportWritesBothGraphsWhichCommitAndRollbackSettle() throws Exception {
        // an export while the graph is still being built only tells so
        Logger.INSTANCE.addLogHandler(new BaseHandler(LogLevel.INFO) {
            @Override
            public void processMessage(ILogMessage message) {
                // Fires Export at the moment the merge is logged, before the graph is built, and
                // expects the refusal for an unbuilt graph.
                if (message.getMessage().equals("Imported data merged into structures")) {
                    fire("Export");
                    try {
                        waitForLog("Graph not built yet");
                    } catch (Exception ex) {
                        // processMessage declares no checked exceptions, so a failure from
                        // waitForLog is rethrown unchecked.
                        throw new IllegalStateException(ex);
                    }
                }
            }

            @Override
            public void closeHandler() {
            }
        });
        App.importData();
        App.press("Information", ButtonType.OK);

        // With no connection open, Export brings up the connect dialog, which connectWith fills
        // and confirms.
        fire("Export");
        App.connectWith(url, "rail", "rail");
        // Two export messages, one for each graph written.
        App.waitUntil("both graphs exported", () -> exported() == 2);

        try (Connection other = DriverManager.getConnection(url, "rail", "rail")) {
            // Nothing is committed yet, so the program's inserted rows are not visible to this
            // separate connection.
            assertEquals(0, count(other, "RAIL_NODES_MICRO"));

            fire("Commit");
            waitForLog("Database commited");
            assertEquals(10, count(other, "RAIL_NODES_MICRO"));
            assertEquals(9, count(other, "RAIL_LINKS_MICRO"));
            assertEquals(4, count(other, "RAIL_NODES_MACRO"));
            assertEquals(3, count(other, "RAIL_LINKS_MACRO"));
            assertEquals(List.of("Brno hlavní nádraží|2|SRID=8307;POINT (16.6015 49.19)",
                            "Brno-Židenice|2|SRID=8307;POINT (16.6055 49.1902)"),
                    rows(other, "select node_name || '|' || node_type || '|' || cast(geometry_column as varchar)"
                            + " from RAIL_NODES_MACRO where node_type = '2' order by node_name"));

            fire("Export");
            // The tables already exist from the first export, which is logged, and the export goes
            // on.
            waitForLog("Structure already created or failed");
            // Four in all, since the count includes the two messages of the first export.
            App.waitUntil("exported again", () -> exported() == 4);
            fire("Rollback");
            waitForLog("Database rollbacked");
            Connection own = OracleConnector.INSTANCE.getConnection(new ConnectionMetadata(url, "rail", "rail"));
            // After rollback the second export's rows are gone, so the connector's connection for
            // this URL and user sees as many micro links as the committed ones seen from outside.
            assertEquals(count(other, "RAIL_LINKS_MICRO"), count(own, "RAIL_LINKS_MICRO"));
        }
    }

    private static long exported() {
        return App.LOG.stream().filter(message -> message.getMessage().equals("Graph exported into database")).count();
    }

    private static int count(Connection connection, String table) throws SQLException {
        // count(*) comes back as the first column of the only row.
        return Integer.parseInt(rows(connection, "select count(*) from " + table).get(0));
    }

    private static List<String> rows(Connection connection, String query) throws SQLException {
        List<String> rows = new ArrayList<>();
        try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(query)) {
            while (resultSet.next()) {
                rows.add(resultSet.getString(1));
            }
        }
        return rows;
    }
}
