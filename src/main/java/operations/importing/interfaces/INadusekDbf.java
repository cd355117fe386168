/*
 * A read-only DBF section record: tdnu and tudu, start and end positions in km and meters, order
 * within the tdnu, count-in flag and end stations.
 */
package operations.importing.interfaces;

public interface INadusekDbf {
    String getTdnu();

    String getTudu();

    double getKmFrom();
    double getMetersFrom();
    double getKmTo();
    double getMetersTo();

    long getOrderInTdnu();

    boolean isCountIn();

    String getStationFrom();
    String getStationTo();
}
