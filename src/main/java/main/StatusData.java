/*
 * Holds application-wide session state: whether data has been imported, the database connection
 * details and the built rail graph. Lombok's @Data generates accessors, equals, hashCode and
 * toString.
 */
package main;

import java.sql.SQLException;

import lombok.Data;
import lombok.Setter;

import operations.graphbuilding.Graph;
import operations.graphbuilding.interfaces.IGraphNode;

import oracle.ConnectionMetadata;
import oracle.OracleConnector;

@Data
public class StatusData {
    @Setter
    private boolean dataImported;
    private ConnectionMetadata connectionMetadata;
    @Setter
    private Graph<IGraphNode, Double> graph;

    /**
     * Checked live on every call by requesting a connection with the stored metadata. Missing
     * metadata or a SQLException gives false.
     */
    public boolean isConnected() {
        if (connectionMetadata == null) {
            return false;
        }

        try {
            OracleConnector.INSTANCE.getConnection(connectionMetadata);
            return true;
        } catch (SQLException sqlEx) {
            return false;
        }
    }

    public void setConnectionMetadata(ConnectionMetadata connectionMetadata) {
        this.connectionMetadata = connectionMetadata;
    }
}
