/*
 * Implements ITudu as a string with a hash set of IStaniceDbf records, a sorted set of
 * IHektometrovnikDbf records and a used flag; identity rests on the string alone.
 */
package operations.preprocessing.models;

import java.util.Collection;
import java.util.HashSet;
import java.util.TreeSet;

import operations.importing.interfaces.IHektometrovnikDbf;
import operations.importing.interfaces.IStaniceDbf;
import operations.importing.models.HektometrovnikDbf;
import operations.preprocessing.interfaces.ITudu;

public class Tudu implements ITudu {
  private final String tudu;
  private final Collection<IStaniceDbf> stanice;
  private final Collection<IHektometrovnikDbf> hektometrovniky;
  private boolean used;

  public Tudu(String tudu) {
    this.tudu = tudu;
    // The HashSet drops a station that equals one already added, judged by that type's own equals
    // and hashCode.
    stanice = new HashSet<>();
    // The TreeSet orders entries by HektometrovnikComparator and silently discards any entry the
    // comparator ranks equal to one already present.
    hektometrovniky = new TreeSet<>(new HektometrovnikDbf.HektometrovnikComparator());
  }

  public void putHektometrovnik(final IHektometrovnikDbf hektometrovnik) {
    hektometrovniky.add(hektometrovnik);
  }

  public void putStanice(final IStaniceDbf stanice) {
    this.stanice.add(stanice);
  }

  public String toString() {
    return String.format(
        "Tudu %s; StaniceDbf %d; Hektometrovniky %d",
        tudu, stanice.size(), hektometrovniky.size());
  }

  /**
   * Only the string counts, so two instances with different stations or hektometrovniky but the
   * same string are the same key in hash collections.
   */
  public boolean equals(Object o) {
    if (o instanceof Tudu) {
      Tudu tudu = (Tudu) o;
      return this.tudu.equals(tudu.tudu);
    }

    return false;
  }

  public int hashCode() {
    return tudu.hashCode();
  }

  public void markAsUsed() {
    used = true;
  }

  public String getTudu() {
    return tudu;
  }

  public Collection<IStaniceDbf> getStanice() {
    return stanice;
  }

  /**
   * Both getters hand out the live collections, so additions through them skip the put methods yet
   * still reach this object.
   */
  public Collection<IHektometrovnikDbf> getHektometrovniky() {
    return hektometrovniky;
  }

  /**
   * Unlike markAsUsed, this can also clear the flag; it is not part of ITudu.
   */
  public void setUsed(boolean used) {
    this.used = used;
  }

  @Override
  public boolean isUsed() {
    return used;
  }
}
