/*
 * An immutable DBF section record; Lombok creates getters and an equals/hashCode that covers all
 * ten fields. The nested comparator orders sections by their position within a tdnu.
 */
package operations.importing.models;

import java.beans.ConstructorProperties;
import java.util.Comparator;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import operations.importing.interfaces.INadusekDbf;

@Getter
@EqualsAndHashCode
public class NadusekDbf implements INadusekDbf {
    private final String tudu;

    private final String tdnu;

    /**
     * The start position is split into a km part and a meters part; nothing here combines them
     * into one distance.
     */
    private final double kmFrom;
    private final double metersFrom;

    private final double kmTo;
    private final double metersTo;

    /**
     * The sort key for NadusekyComparator.
     */
    private final long orderInTdnu;

    private final boolean countIn;

    private final String stationFrom;
    private final String stationTo;

    @Override
    public String toString() {
        // Shows tdnu before tudu, matching the "(tdnu/tudu)" label, while the constructor takes
        // tudu first.
        return String.format("NadusekDbf %s/%s (tdnu/tudu); stations: %s -> %s", this.tdnu, this.tudu, this.stationFrom, this.stationTo);
    }

    /**
     * Long.compare gives ascending orderInTdnu with no overflow, where subtraction would overflow
     * for orders far apart such as Long.MIN_VALUE and 1.
     */
    public static class NadusekyComparator implements Comparator<INadusekDbf> {

        @Override
        public int compare(INadusekDbf o1, INadusekDbf o2) {
            return Long.compare(o1.getOrderInTdnu(), o2.getOrderInTdnu());
        }
    }

    /**
     * The order of the names must match the constructor's parameters, tudu first and stationTo
     * last.
     */
    @ConstructorProperties({
            "tudu",
            "tdnu",
            "kmFrom",
            "metersFrom",
            "kmTo",
            "metersTo",
            "orderInTdnu",
            "countIn",
            "stationFrom",
            "stationTo"
    })
    public NadusekDbf(String tudu, String tdnu, double kmFrom, double metersFrom, double kmTo, double metersTo, long orderInTdnu, boolean countIn, String stationFrom, String stationTo) {
        this.tudu = tudu;
        this.tdnu = tdnu;
        this.kmFrom = kmFrom;
        this.metersFrom = metersFrom;
        this.kmTo = kmTo;
        this.metersTo = metersTo;
        this.orderInTdnu = orderInTdnu;
        this.countIn = countIn;
        this.stationFrom = stationFrom;
        this.stationTo = stationTo;
    }
}
