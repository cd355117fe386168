/*
 * Collects parsed DBF records into three maps, each grouping records by a key read from the record
 * itself. Stations and hektometrovniky are grouped by their tudu value into insertion-ordered
 * lists that keep duplicates. Naduseky are grouped by tdnu into sorted sets. The getters hand out
 * the live maps, so callers see every later put and can change the stored data.
 */
package operations.importing;

import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.TreeSet;

import operations.importing.interfaces.IHektometrovnikDbf;
import operations.importing.interfaces.IImportDataWrapper;
import operations.importing.interfaces.INadusekDbf;
import operations.importing.interfaces.IStaniceDbf;
import operations.importing.models.NadusekDbf;

public class ImportDataWrapper implements IImportDataWrapper {

    private final HashMap<String, Collection<IHektometrovnikDbf>> hektometrovniky = new HashMap<>();
    private final HashMap<String, Collection<IStaniceDbf>> stanice = new HashMap<>();
    private final HashMap<String, Collection<INadusekDbf>> naduseky = new HashMap<>();

    @Override
    public void putStanice(IStaniceDbf stanice) {
        String tudu = stanice.getTudu();
        if (!this.stanice.containsKey(tudu)) {
            this.stanice.put(tudu, new LinkedList<>());
        }
        this.stanice.get(tudu).add(stanice);
    }

    @Override
    public void putNadusek(INadusekDbf nadusek) {
        String tdnu = nadusek.getTdnu();
        if (!naduseky.containsKey(tdnu)) {
            // A TreeSet keeps each group ordered by NadusekyComparator and drops any nadusek the
            // comparator reports equal to one already stored.
            naduseky.put(tdnu, new TreeSet<>(new NadusekDbf.NadusekyComparator()));
        }
        naduseky.get(tdnu).add(nadusek);
    }

    @Override
    public void putHektometrovnik(IHektometrovnikDbf hektometrovnik) {
        String tudu = hektometrovnik.getTudu();
        if (!hektometrovniky.containsKey(tudu)) {
            hektometrovniky.put(tudu, new LinkedList<>());
        }
        hektometrovniky.get(tudu).add(hektometrovnik);
    }

    @Override
    public HashMap<String, Collection<IHektometrovnikDbf>> getHektometrovniky() {
        return hektometrovniky;
    }

    @Override
    public HashMap<String, Collection<IStaniceDbf>> getStanice() {
        return stanice;
    }

    @Override
    public HashMap<String, Collection<INadusekDbf>> getNaduseky() {
        return naduseky;
    }
}
