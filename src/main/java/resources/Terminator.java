/*
 * Rolls back pending work on every open connection, then exits with the status's code.
 */
package resources;

import lombok.NonNull;
import lombok.ToString;

import oracle.OracleConnector;

@ToString
public class Terminator {
  public static void terminate(@NonNull ExitStatus exitStatus) {
    OracleConnector.INSTANCE.rollBackAll();
    System.exit(exitStatus.getStatusCode());
  }
}
