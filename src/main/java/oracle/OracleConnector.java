/*
 * Keeps one JDBC connection per IConnectionMetadata in a singleton registry, opened on demand with
 * auto-commit off so work stays pending until commitAll or rollBackAll. The singleton registers
 * itself with Resources when constructed, so closeResources, which closes and forgets every
 * connection, runs through the shared shutdown path. Adding, getting and closing connections are
 * synchronized on the instance; commitAll and rollBackAll are not.
 */
package oracle;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import log.LogLevel;
import log.Logger;

import lombok.NonNull;

import oracle.queries.interfaces.IConnectionMetadata;

import resources.Closable;
import resources.Resources;

public class OracleConnector extends Closable {
  public static final OracleConnector INSTANCE = new OracleConnector();

  /**
   * Keyed by the metadata's equals and hashCode, so two metadata objects that compare equal share
   * one connection.
   */
  private final HashMap<IConnectionMetadata, Connection> connections;

  private OracleConnector() {
    // Priority 0 sets its place in ClosableComparator order; lower values sort first when
    // Resources closes everything.
    super(0);
    connections = new HashMap<>();
    Resources.INSTANCE.addClosable(this);
    Logger.INSTANCE.log(LogLevel.INFO, "OracleConnector instance created");
  }

  public synchronized Connection addConnection(@NonNull final IConnectionMetadata connectionMetadata)
      throws SQLException {
    // An equal key returns the existing connection instead of opening a second one.
    if (connections.containsKey(connectionMetadata)) {
      return getConnection(connectionMetadata);
    }
    Connection connection =
        DriverManager.getConnection(
            connectionMetadata.getUrl(),
            connectionMetadata.getUser(),
            connectionMetadata.getPassword());
    // With auto-commit off nothing persists until commitAll; Terminator calls rollBackAll to
    // discard pending work before exiting.
    connection.setAutoCommit(false);
    connections.put(connectionMetadata, connection);
    Logger.INSTANCE.log(LogLevel.INFO, "Connection created: " + connectionMetadata);

    return connection;
  }

  private synchronized void closeAllConnections() {
    // Connections are closed without removing entries during iteration, which avoids changing the
    // map mid-loop; the map is cleared only afterwards.
    for (Map.Entry<IConnectionMetadata, Connection> entry : connections.entrySet()) {
      _closeConnection(entry.getKey());
    }
    Logger.INSTANCE.log(LogLevel.INFO, "All connections closed");
    connections.clear();
  }

  private void _closeConnection(final @NonNull IConnectionMetadata connectionMetadata) {
    // A failing close is logged rather than thrown, so closeAllConnections keeps going through the
    // remaining entries.
    try {
      if (connections.containsKey(connectionMetadata)) {
        connections.get(connectionMetadata).close();
        Logger.INSTANCE.log(LogLevel.INFO, String.format("Connection closed: %s", connectionMetadata));
      } else {
        Logger.INSTANCE.log(
            LogLevel.INFO, String.format("Connection does not exist: %s", connectionMetadata));
      }
    } catch (SQLException ex) {
      Logger.INSTANCE.log(LogLevel.EXCEPTION, "Connection not closed", ex);
    }
  }

  public synchronized void closeConnection(
      final @NonNull IConnectionMetadata connectionMetadata) {
    if (connections.containsKey(connectionMetadata)) {
      _closeConnection(connectionMetadata);
      connections.remove(connectionMetadata);
    }
  }

  public synchronized Connection getConnection(@NonNull final IConnectionMetadata connectionMetadata)
      throws SQLException {
    // Unlike addConnection this never opens a connection; an unknown key throws SQLException.
    if (connections.containsKey(connectionMetadata)) {
      return connections.get(connectionMetadata);
    } else {
      throw new SQLException("no connection found");
    }
  }

  @Override
  public void closeResources() {
    closeAllConnections();
  }

  public void commitAll() {
    // Each connection commits on its own; a failure is logged and the others are still attempted,
    // so some may commit while another does not.
    connections.forEach(
        (key, value) -> {
          try {
            value.commit();
          } catch (SQLException ex) {
            Logger.INSTANCE.log(LogLevel.EXCEPTION, "Connection could not be commited " + key, ex);
          }
        });
  }

  public void rollBackAll() {
    connections.forEach(
        (key, value) -> {
          try {
            value.rollback();
          } catch (SQLException ex) {
            Logger.INSTANCE.log(LogLevel.EXCEPTION, "Connection could not be rollbacked " + key, ex);
          }
        });
  }

  @Override
  public String toString() {
    return "OracleConnector(connections=" + this.connections + ")";
  }
}
