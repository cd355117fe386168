/*
 * Describes a string-identified holder that maps INadusekDbf keys to ITudu values in a sorted
 * TreeMap.
 */
package operations.preprocessing.interfaces;

import java.util.TreeMap;

import operations.importing.interfaces.INadusekDbf;

public interface ITdnu {
  String getNadusek();

  void putTudu(INadusekDbf nadusek, ITudu tudu);

  TreeMap<INadusekDbf, ITudu> getTudus();
}
