/*
 * Implements ITdnu as a string plus a TreeMap from INadusekDbf to ITudu, sorted by
 * NadusekDbf.NadusekyComparator.
 */
package operations.preprocessing.models;

import java.util.TreeMap;

import operations.importing.interfaces.INadusekDbf;
import operations.importing.models.NadusekDbf;
import operations.preprocessing.interfaces.ITdnu;
import operations.preprocessing.interfaces.ITudu;

public class Tdnu implements ITdnu {
  private final String nadusek;
  private final TreeMap<INadusekDbf, ITudu> tudus;

  public Tdnu(String nadusek) {
    this.nadusek = nadusek;
    // The comparator, not equals, decides key identity, so putTudu with a key it ranks equal to an
    // existing one replaces that entry's ITudu.
    tudus = new TreeMap<>(new NadusekDbf.NadusekyComparator());
  }

  public void putTudu(final INadusekDbf nadusek, final ITudu tudu) {
    tudus.put(nadusek, tudu);
  }

  public String toString() {
    return String.format("NadusekDbf %s; tudu %d", nadusek, tudus.size());
  }

  /**
   * Equal when the string and map size match, even if the mapped contents differ; hashCode uses
   * only the string, which stays consistent with this.
   */
  public boolean equals(Object o) {
    if (o instanceof Tdnu) {
      Tdnu tdnu = (Tdnu) o;
      return tdnu.nadusek.equals(nadusek) && tdnu.tudus.size() == this.tudus.size();
    }

    return false;
  }

  public int hashCode() {
    return nadusek.hashCode();
  }

  public String getNadusek() {
    return nadusek;
  }

  /**
   * Returns the live map, so changes by callers alter this object.
   */
  public TreeMap<INadusekDbf, ITudu> getTudus() {
    return tudus;
  }
}
