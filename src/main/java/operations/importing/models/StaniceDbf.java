/*
 * An immutable station record whose Lombok getters serve IStaniceDbf and IGraphNode. Like
 * HektometrovnikDbf, its identity is its coordinates alone.
 */
package operations.importing.models;

import java.beans.ConstructorProperties;
import java.util.Objects;

import lombok.Getter;
import operations.importing.interfaces.IStaniceDbf;

@Getter
public class StaniceDbf implements IStaniceDbf{
    private final String name;
    private final double kilometer;
    private final String tudu;
    private final double longitude;
    private final double latitude;
    /**
     * Stored with the coordinates but not used by equals or hashCode.
     */
    private final boolean invalidGps;
    
    /**
     * Only the name is returned, so stations with the same name print the same even when their
     * coordinates differ.
     */
    @Override
    public String toString() {
        return this.name;
    }

    /**
     * Equality ignores name, kilometer, tudu and invalidGps: two stations at (14.42, 50.08) are
     * equal even with different names.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o != null && getClass() == o.getClass()) {
            StaniceDbf that = (StaniceDbf) o;
            return Double.compare(that.longitude, longitude) == 0 && Double.compare(that.latitude, latitude) == 0;
        }
        return false;
    }

    /**
     * Uses the same fields as equals, so hash-based collections group stations by position.
     */
    @Override
    public int hashCode() {
        return Objects.hash(longitude, latitude);
    }
    
    @ConstructorProperties({
            "name",
            "kilometer",
            "tudu",
            "longitude",
            "latitude",
            "invalidGps"
    })
    public StaniceDbf(String name, double kilometer, String tudu, double longitude, double latitude, boolean invalidGps) {
        this.name = name;
        this.kilometer = kilometer;
        this.tudu = tudu;
        this.longitude = longitude;
        this.latitude = latitude;
        this.invalidGps = invalidGps;
    }
}
