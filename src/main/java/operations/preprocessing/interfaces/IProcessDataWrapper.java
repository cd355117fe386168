/*
 * Exposes two string-keyed lookup maps, one of ITudu and one of ITdnu objects.
 */
package operations.preprocessing.interfaces;

import java.util.HashMap;

public interface IProcessDataWrapper {
  HashMap<String, ITudu> getTudusMap();

  HashMap<String, ITdnu> getTdnusMap();
}
