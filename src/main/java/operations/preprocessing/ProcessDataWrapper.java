/*
 * An immutable holder for the merge result: tudus and tdnus by key, plus the tudus no section
 * refers to. It keeps the passed references as they are, so any later change to those maps shows
 * through its getters.
 */
package operations.preprocessing;

import java.beans.ConstructorProperties;
import java.util.Collection;
import java.util.HashMap;

import lombok.EqualsAndHashCode;
import lombok.Getter;
import operations.preprocessing.interfaces.IProcessDataWrapper;
import operations.preprocessing.interfaces.ITdnu;
import operations.preprocessing.interfaces.ITudu;

@Getter
@EqualsAndHashCode
public class ProcessDataWrapper implements IProcessDataWrapper {

    /**
     * The same ITudu objects appear in this map and in unusedTudus.
     */
    private final HashMap<String, ITudu> tudusMap;
    private final HashMap<String, ITdnu> tdnusMap;
    private final Collection<ITudu> unusedTudus;

    @Override
    public String toString() {
        // Shows only the counts, for example "TUDUS 12; TDNUs 4"; unused tudus are not counted.
        return String.format("TUDUS %d; TDNUs %d", this.tudusMap.size(), this.tdnusMap.size());
    }

    /**
     * MergeData passes the maps in this order; the names feed the constructor properties metadata.
     */
    @ConstructorProperties({
            "tudusMap",
            "tdnusMap",
            "unusedTudus"
    })
    public ProcessDataWrapper(HashMap<String, ITudu> tudusMap, HashMap<String, ITdnu> tdnusMap, Collection<ITudu> unusedTudus) {
        this.tudusMap = tudusMap;
        this.tdnusMap = tdnusMap;
        this.unusedTudus = unusedTudus;
    }
}
