/*
 * An immutable hektometrovnik record whose Lombok getters serve both IHektometrovnikDbf and
 * IGraphNode. Identity is its GPS position alone, while the nested comparator orders records by
 * kilometer.
 */
package operations.importing.models;

import java.beans.ConstructorProperties;
import java.util.Comparator;
import java.util.Objects;

import lombok.Getter;
import operations.importing.interfaces.IHektometrovnikDbf;

@Getter
public class HektometrovnikDbf implements IHektometrovnikDbf {
    private final String tudu;
    private final double kilometer;
    private final String kv;
    private final double longitude;
    private final double latitude;

    /**
     * Shows tudu, kilometer and kv, for example "T1 | 12.300000 | A"; coordinates are not shown.
     */
    @Override
    public String toString() {
        return String.format("%s | %f | %s", this.tudu, this.kilometer, this.kv);
    }

    /**
     * Equality uses only longitude and latitude, so two records with the same coordinates but
     * different tudu or kilometer are equal, and a HashSet keeps just one of them.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            HektometrovnikDbf that = (HektometrovnikDbf) o;
            // Double.compare counts NaN as equal to NaN and tells 0.0 from -0.0, unlike ==.
            return Double.compare(that.longitude, longitude) == 0 && Double.compare(that.latitude, latitude) == 0;
        }
        return false;
    }

    /**
     * Hashes the same two fields equals compares, so equal records always share a hash.
     */
    @Override
    public int hashCode() {
        return Objects.hash(longitude, latitude);
    }

    @ConstructorProperties({
            "tudu",
            "kilometer",
            "kv",
            "longitude",
            "latitude"
    })
    public HektometrovnikDbf(String tudu, double kilometer, String kv, double longitude, double latitude) {
        this.tudu = tudu;
        this.kilometer = kilometer;
        this.kv = kv;
        this.longitude = longitude;
        this.latitude = latitude;
    }

    /**
     * Sorts ascending by getKilometer, which IHektometrovnikDbf inherits through IGraphNode; 1.5
     * sorts before 2.0, and equal kilometers compare as 0.
     */
    public static class HektometrovnikComparator implements Comparator<IHektometrovnikDbf> {

        @Override
        public int compare(IHektometrovnikDbf o1, IHektometrovnikDbf o2) {
            return Double.compare(o1.getKilometer(), o2.getKilometer());
        }
    }
}
