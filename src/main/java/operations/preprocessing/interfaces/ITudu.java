/*
 * Describes a string-identified collector of IStaniceDbf and IHektometrovnikDbf records, with a
 * used flag that markAsUsed sets and isUsed reads.
 */
package operations.preprocessing.interfaces;

import java.util.Collection;

import operations.importing.interfaces.IHektometrovnikDbf;
import operations.importing.interfaces.IStaniceDbf;

public interface ITudu {
  void putHektometrovnik(IHektometrovnikDbf hektometrovnik);

  void putStanice(IStaniceDbf stanice);

  Collection<IStaniceDbf> getStanice();

  Collection<IHektometrovnikDbf> getHektometrovniky();

  String getTudu();

  void markAsUsed();

  boolean isUsed();
}
