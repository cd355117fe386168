/*
 * Opens or reuses a connection for its metadata through OracleConnector, prepares one statement
 * per command in iteration order, and passes the list to the subclass execute hook. Statements are
 * closed in finally even when the hook throws; committing is left to the connector.
 */
package oracle.queries;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;

import lombok.Data;

import oracle.OracleConnector;
import oracle.queries.interfaces.IConnectionMetadata;

/**
 * Lombok generates a constructor for both final fields, plus getters, equals and hashCode.
 */
@Data
public abstract class QueryExecutable {
  private final Collection<String> commands;
  private final IConnectionMetadata connectionMetadata;

  protected abstract void execute(List<PreparedStatement> preparedStatements) throws SQLException;

  public void execute() throws SQLException {
    Connection connection = OracleConnector.INSTANCE.addConnection(connectionMetadata);

    List<PreparedStatement> preparedStatements = new LinkedList<>();
    try {
      for (String command : commands) {
        preparedStatements.add(connection.prepareStatement(command));
      }

      execute(preparedStatements);
    } finally {
      for (PreparedStatement preparedStatement : preparedStatements) {
        preparedStatement.close();
      }
    }
  }
}
