/*
 * Builds the preprocessing structures from imported DBF data in two passes. First each
 * hektometrovnik group becomes a Tudu keyed by its map key, and stations with a matching key are
 * attached. Then each section group becomes a Tdnu that links every section to its Tudu and marks
 * that Tudu as used. The passes share the tudu map and the used flags, so tudus must be built
 * before tdnus, and unused tudus can only be collected once both passes are done.
 */
package operations.preprocessing;

import java.beans.ConstructorProperties;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import log.LogLevel;
import log.Logger;

import operations.importing.interfaces.IHektometrovnikDbf;
import operations.importing.interfaces.IImportDataWrapper;
import operations.importing.interfaces.INadusekDbf;
import operations.importing.interfaces.IStaniceDbf;
import operations.preprocessing.interfaces.ITdnu;
import operations.preprocessing.interfaces.ITudu;
import operations.preprocessing.models.Tdnu;
import operations.preprocessing.models.Tudu;

public class MergeData {

    private final IImportDataWrapper dataWrapper;

    public MergeData(IImportDataWrapper dataWrapper) {
        this.dataWrapper = dataWrapper;
    }

    /**
     * Call order matters: mergeNaduseky needs the complete tudu map, and the unused filter reads
     * flags that mergeNaduseky sets.
     */
    public ProcessDataWrapper merge() {
        HashMap<String, ITudu> tudusMap = mergeTudu();
        HashMap<String, ITdnu> tdnusMap = mergeNaduseky(tudusMap);
        // With tudus A and B, where sections refer only to A, this collection holds just B.
        // Collectors.toSet relies on ITudu's equals and hashCode.
        Collection<ITudu> unusedTudus = tudusMap.values().stream().filter(tudu -> !tudu.isUsed()).collect(Collectors.toSet());

        Logger.INSTANCE.log(LogLevel.INFO, "Imported data merged into structures");
        return new ProcessDataWrapper(tudusMap, tdnusMap, unusedTudus);
    }

    private HashMap<String, ITdnu> mergeNaduseky(HashMap<String, ITudu> tudusMap) {
        HashMap<String, Collection<INadusekDbf>> naduseky = dataWrapper.getNaduseky();
        // Each entry becomes exactly one Tdnu, even when none of its sections has a known tudu.
        Collection<ITdnu> tdnuses = naduseky.entrySet().stream().map(new NadusekConsumer(tudusMap)).collect(Collectors.toList());

        HashMap<String, ITdnu> tdnusMap = new HashMap<>();
        // Keyed by getNadusek(); if two Tdnus return the same key, the later one replaces the
        // earlier.
        tdnuses.forEach(new TdnuToMapConsumer(tdnusMap));

        return tdnusMap;
    }

    private HashMap<String, ITudu> mergeTudu() {
        HashMap<String, Collection<IHektometrovnikDbf>> hektometrovniky = dataWrapper.getHektometrovniky();
        HashMap<String, Collection<IStaniceDbf>> stanice = dataWrapper.getStanice();

        // Tudus come only from hektometrovnik keys, so a tudu that appears only among stations or
        // sections never gets a Tudu.
        Collection<ITudu> tudus = hektometrovniky.entrySet().stream().map(new HektometrovnikToTudu()).collect(Collectors.toList());
        // Stations are attached only after every Tudu exists, and the Tudus are not yet in the map
        // at this point.
        tudus.forEach(new StaniceConsumer(stanice));

        HashMap<String, ITudu> tudusMap = new HashMap<>();
        tudus.forEach(new TuduToMapConsumer(tudusMap));

        return tudusMap;
    }

    private class NadusekConsumer implements Function<Map.Entry<String, Collection<INadusekDbf>>, ITdnu> {
        private final HashMap<String, ITudu> tudusMap;

        public NadusekConsumer(HashMap<String, ITudu> tudusMap) {
            this.tudusMap = tudusMap;
        }

        @Override
        public ITdnu apply(Map.Entry<String, Collection<INadusekDbf>> nadusekEntry) {
            // The Tdnu takes the entry key; its sections are added below in collection order, not
            // sorted.
            ITdnu tdnu = new Tdnu(nadusekEntry.getKey());

            // only sections whose TUDU is known are attached; those TUDUs are marked as used
            nadusekEntry.getValue().stream().filter(nadusek -> tudusMap.containsKey(nadusek.getTudu())).forEach(nadusek -> {
                tdnu.putTudu(nadusek, tudusMap.get(nadusek.getTudu()));
                tudusMap.get(nadusek.getTudu()).markAsUsed();
            });

            return tdnu;
        }
    }

    /**
     * Puts every hektometrovnik of a group into a new Tudu named by the group key, in collection
     * order.
     */
    private class HektometrovnikToTudu implements Function<Map.Entry<String, Collection<IHektometrovnikDbf>>, Tudu> {
        
        @Override
        public Tudu apply(Map.Entry<String, Collection<IHektometrovnikDbf>> tuduSet) {
            Tudu tudu = new Tudu(tuduSet.getKey());

            tuduSet.getValue().forEach(tudu::putHektometrovnik);

            return tudu;
        }
    }

    private class StaniceConsumer implements Consumer<ITudu> {

        private final HashMap<String, Collection<IStaniceDbf>> stanice;

        @ConstructorProperties("stanice")
        public StaniceConsumer(HashMap<String, Collection<IStaniceDbf>> stanice) {
            this.stanice = stanice;
        }

        /**
         * Groups with no station entry stay without stations, and station groups whose key has no
         * Tudu are ignored.
         */
        @Override
        public void accept(ITudu tudu) {
            if (stanice.containsKey(tudu.getTudu())) {
                stanice.get(tudu.getTudu()).forEach(tudu::putStanice);
            }
        }
    }
    
    /**
     * Keys the map by getTudu(); a repeated value would replace the earlier Tudu.
     */
    private class TuduToMapConsumer implements Consumer<ITudu> {

        private final HashMap<String, ITudu> tudusMap;

        public TuduToMapConsumer(HashMap<String, ITudu> tudusMap) {
            this.tudusMap = tudusMap;
        }

        @Override
        public void accept(ITudu tudu) {
            tudusMap.put(tudu.getTudu(), tudu);
        }
    }

    private class TdnuToMapConsumer implements Consumer<ITdnu> {
        private final HashMap<String, ITdnu> tdnus;

        private TdnuToMapConsumer(HashMap<String, ITdnu> tdnus) {
            this.tdnus = tdnus;
        }

        @Override
        public void accept(ITdnu tdnu) {
            tdnus.put(tdnu.getNadusek(), tdnu);
        }
    }
}
