/*
 * Stand-in for Oracle Spatial's Java API (sdoapi, oracle.spatial.geometry.JGeometry), which no
 * public registry serves. It holds only the members Graph calls. store() hands the geometry on as
 * EWKT text, which the stand-in database's (H2) GEOMETRY column takes; a real Oracle database
 * needs the real sdoapi jar in place of this file.
 */
package oracle.spatial.geometry;

import java.sql.Connection;

public class JGeometry {
    private final String type;
    private final double[] coordinates;
    private final int dimensions;
    private final int srid;

    private JGeometry(String type, double[] coordinates, int dimensions, int srid) {
        this.type = type;
        this.coordinates = coordinates.clone();
        this.dimensions = dimensions;
        this.srid = srid;
    }

    public static JGeometry createPoint(double[] coordinates, int dimensions, int srid) {
        return new JGeometry("POINT", coordinates, dimensions, srid);
    }

    public static JGeometry createLinearLineString(double[] coordinates, int dimensions, int srid) {
        return new JGeometry("LINESTRING", coordinates, dimensions, srid);
    }

    /**
     * The geometry as EWKT, e.g. "SRID=8307;POINT (17.1 49.2)"; the connection is not needed.
     */
    public static Object store(JGeometry geometry, Connection connection) {
        StringBuilder text = new StringBuilder(String.format("SRID=%d;%s (", geometry.srid, geometry.type));
        for (int i = 0; i < geometry.coordinates.length; i++) {
            String separator = i == 0 ? "" : i % geometry.dimensions == 0 ? ", " : " ";
            text.append(separator).append(geometry.coordinates[i]);
        }
        return text.append(")").toString();
    }
}
