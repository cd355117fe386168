/*
 * Interface for points in a built graph, exposing latitude, longitude and kilometer position. A
 * default method measures distance between two points, and a comparator orders points by
 * kilometer.
 */
package operations.graphbuilding.interfaces;

import java.util.Comparator;

public interface IGraphNode {

    double getLatitude();

    double getLongitude();

    double getKilometer();

    // returns geo-distance from another node
    default double getGeoDistance(IGraphNode n) {
        double loDiff2 = Math.pow(getLongitude() - n.getLongitude(), 2);
        double laDiff2 = Math.pow(getLatitude() - n.getLatitude(), 2);
        return Math.sqrt(loDiff2 + laDiff2);
    }

    /**
     * Sorts nodes in ascending kilometer order; Double.compare gives a consistent total order that
     * also covers NaN and -0.0.
     */
    class ComparatorByKilometer implements Comparator<IGraphNode> {
        @Override
        public int compare(IGraphNode o1, IGraphNode o2) {
            return Double.compare(o1.getKilometer(), o2.getKilometer());
        }
    };
}
