package oracle;

import lombok.Data;
import lombok.ToString;

import oracle.queries.interfaces.IConnectionMetadata;

/**
 * Equal URL, user and password give equal metadata, so OracleConnector keeps one connection for
 * them.
 */
@Data
public class ConnectionMetadata implements IConnectionMetadata {
    private final String url;
    private final String user;
    @ToString.Exclude
    private final String password;
}
