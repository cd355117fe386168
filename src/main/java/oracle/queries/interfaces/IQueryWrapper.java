/*
 * Pairs a command string with the concrete ConnectionMetadata it runs against.
 */
package oracle.queries.interfaces;

import oracle.ConnectionMetadata;

public interface IQueryWrapper {
  String getCommand();

  ConnectionMetadata getConnectionMetadata();
}
