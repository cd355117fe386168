/*
 * Runs DDL against the database through small QueryExecutable subclasses. truncateTable formats a
 * "truncate table" command for the named table. createStructure reads a script file and sends its
 * entire text as one command. Each builds an executable from its command list and connection
 * details and calls execute(), which supplies the prepared statements to the overridden
 * execute(List).
 */
package operations.exporting;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.queries.QueryExecutable;
import oracle.queries.interfaces.IConnectionMetadata;

public class TableOperations {
    public static void truncateTable(String table, IConnectionMetadata connectionMetadata) throws SQLException {
        // The table name goes into the SQL text because identifiers cannot be bound as parameters;
        // table NODES, for example, gives "truncate table NODES".
        TableModifier truncator = new TableModifier(String.format("truncate table %s", table), connectionMetadata);
        truncator.execute();
    }

    public static void createStructure(File file, IConnectionMetadata connectionMetadata) throws SQLException, IOException {
        // The whole script is one command.
        String script = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        new DDLCreator(Collections.singletonList(script), connectionMetadata).execute();
    }

    private static class TableModifier extends QueryExecutable {
        public TableModifier(String command, IConnectionMetadata connectionMetadata) {
            super(Collections.singletonList(command), connectionMetadata);
        }

        @Override
        protected void execute(List<PreparedStatement> preparedStatements) throws SQLException {
            // Runs every prepared statement in order. With truncateTable's single-element list,
            // that is exactly one statement.
            for (PreparedStatement preparedStatement : preparedStatements) {
                preparedStatement.execute();
            }
        }
    }

    private static class DDLCreator extends QueryExecutable {
        public DDLCreator(Collection<String> commands, IConnectionMetadata connectionMetadata) {
            super(commands, connectionMetadata);
        }

        @Override
        protected void execute(List<PreparedStatement> preparedStatements) throws SQLException {
            // Only the first statement runs. createStructure always passes a single-element list,
            // so that statement carries the whole script.
            preparedStatements.get(0).execute();
        }
    }
}
