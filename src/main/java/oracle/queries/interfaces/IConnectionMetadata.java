/*
 * Supplies the URL, user and password that OracleConnector passes to DriverManager.getConnection.
 */
package oracle.queries.interfaces;

public interface IConnectionMetadata {
  String getUrl();

  String getUser();

  String getPassword();
}
