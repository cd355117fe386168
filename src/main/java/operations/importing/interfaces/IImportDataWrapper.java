/*
 * Holds imported records grouped by a string key: each put method adds one record, and each get
 * method returns the whole map of collections per key.
 */
package operations.importing.interfaces;

import java.util.Collection;
import java.util.HashMap;

public interface IImportDataWrapper {

    void putHektometrovnik(IHektometrovnikDbf hektometrovnik);
    HashMap<String, Collection<IHektometrovnikDbf>> getHektometrovniky();

    void putStanice(IStaniceDbf stanice);

    HashMap<String, Collection<IStaniceDbf>> getStanice();

    void putNadusek(INadusekDbf nadusek);

    /**
     * MergeData turns each key of this map into one Tdnu, while the keys of the hektometrovnik map
     * become Tudu keys.
     */
    HashMap<String, Collection<INadusekDbf>> getNaduseky();
}
