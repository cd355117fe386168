/*
 * Writes a built graph into the database by wrapping it in a QueryExecutable. exportToDatabase
 * hands the caller's SQL commands and connection details to SpatialExport. SpatialExport's
 * execute(List) then passes the prepared statements to the graph's own exportToDatabase. The INFO
 * message is logged only if execute() returns without throwing.
 */
package operations.exporting;

import java.beans.ConstructorProperties;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.List;

import log.LogLevel;
import log.Logger;

import lombok.NonNull;

import operations.graphbuilding.Graph;
import operations.graphbuilding.interfaces.IGraphNode;

import oracle.queries.QueryExecutable;
import oracle.queries.interfaces.IConnectionMetadata;

public class DatabaseExport {
    private final Graph<IGraphNode, Double> graph;

    public static final String HECTOMETRIC_TYPE = "1";
    public static final String STATION_TYPE = "2";

    public void exportToDatabase(@NonNull IConnectionMetadata connectionMetadata, Collection<String> commands) throws SQLException {
        SpatialExport spatialExport = new SpatialExport(commands, connectionMetadata, graph);
        spatialExport.execute();
        Logger.INSTANCE.log(LogLevel.INFO, "Graph exported into database");
    }

    @ConstructorProperties("graph")
    public DatabaseExport(Graph<IGraphNode, Double> graph) {
        this.graph = graph;
    }

    private class SpatialExport extends QueryExecutable {
        private final Graph<IGraphNode, Double> graph;

        /**
         * This class keeps its own copy of the graph reference, so it does not depend on the
         * enclosing instance's field.
         */
        private SpatialExport(@NonNull Collection<String> commands, @NonNull IConnectionMetadata connectionMetadata, @NonNull Graph<IGraphNode, Double> graph) {
            super(commands, connectionMetadata);
            this.graph = graph;
        }

        @Override
        protected void execute(List<PreparedStatement> preparedStatements) throws SQLException {
            graph.exportToDatabase(preparedStatements);
        }
    }
}
