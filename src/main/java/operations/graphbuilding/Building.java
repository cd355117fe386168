/*
 * Builds one weighted graph of geographic nodes from the preprocessed data, with every edge
 * weighted by the geographic distance between its two nodes. Each section becomes a chain of its
 * nodes in ascending kilometre order. Within each group that has sections, neighbouring section
 * chains are joined by one edge between their closest pair of points, and the group graphs are
 * then merged. Each unused section is afterwards attached at its lowest and highest kilometre
 * nodes to the nearest nodes already in the graph, then long edges around those points are checked
 * and the graph is repaired.
 */
package operations.graphbuilding;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;

import operations.graphbuilding.interfaces.IGraphNode;
import operations.importing.interfaces.IHektometrovnikDbf;
import operations.importing.interfaces.INadusekDbf;
import operations.importing.interfaces.IStaniceDbf;
import operations.importing.models.HektometrovnikDbf;
import operations.preprocessing.ProcessDataWrapper;
import operations.preprocessing.interfaces.ITdnu;
import operations.preprocessing.interfaces.ITudu;

import tools.ArrayTools;

public class Building {
    public static Graph<IGraphNode, Double> generateGraph(ProcessDataWrapper processDataWrapper) {
        // Groups without sections are dropped because TdnuGraphBuilder reads element 0 of its
        // section list.
        List<Graph<IGraphNode, Double>> graphs = processDataWrapper.getTdnusMap().entrySet().stream()
                .map(Map.Entry::getValue)
                .filter(tdnu -> !tdnu.getTudus().isEmpty())
                .map(new TdnuGraphBuilder())
                .collect(Collectors.toList());
        // The other graphs are merged into the first list element, so that object is mutated and
        // returned; if no group has sections, get(0) throws.
        Graph<IGraphNode, Double> graph = graphs.get(0);
        for (int i = 1; i < graphs.size(); i++) {
            graph.union(graphs.get(i));
        }
        // Unused sections are attached only after all groups are merged, so the nearest-node
        // search sees the whole graph.
        processDataWrapper.getUnusedTudus().forEach(new UnusedTuduConsumer(graph, new IGraphNode.ComparatorByKilometer()));
        graph.repair();
        return graph;
    }

    @AllArgsConstructor
    private static class UnusedTuduConsumer implements Consumer<ITudu> {
        private final Graph<IGraphNode, Double> graph;
        private final Comparator<IGraphNode> comparator;

        @Override
        public void accept(ITudu tudu) {
            // Mileposts and stations are pooled and sorted, so the first and last elements are the
            // section's two ends; a section with neither throws at get(0).
            ArrayList<IGraphNode> nodes = new ArrayList<>(tudu.getHektometrovniky().size() + tudu.getStanice().size());
            nodes.addAll(tudu.getHektometrovniky());
            nodes.addAll(tudu.getStanice());
            nodes.sort(comparator);
            IGraphNode min = nodes.get(0);
            IGraphNode max = nodes.get(nodes.size() - 1);
            // The nearest nodes are searched before the section's subgraph is connected, so the
            // section's own nodes cannot be picked as its anchors.
            IGraphNode graphMinClosest = graph.searchForClosestTo(min);
            IGraphNode graphMaxClosest = graph.searchForClosestTo(max);
            double minLength = min.getGeoDistance(graphMinClosest);
            double maxLength = max.getGeoDistance(graphMaxClosest);
            Graph<IGraphNode, Double> tuduGraph = new TuduSubGraphBuilder().apply(tudu);
            // The section is joined at both ends, and the distances computed above become the
            // weights of the two linking edges.
            graph.connect(tuduGraph, minLength, min, graphMinClosest);
            graph.connect(tuduGraph, maxLength, max, graphMaxClosest);
            // Only edges around the two new links' four endpoints are passed for the long-edge
            // check.
            graph.checkAndRemoveLongEdges(ArrayTools.toCollection(new IGraphNode[]{min, max, graphMinClosest,
                    graphMaxClosest}));
        }
    }

    private static class TdnuGraphBuilder implements Function<ITdnu, Graph<IGraphNode, Double>> {
        private static IGraphNode.ComparatorByKilometer comparatorByKilometer = new IGraphNode.ComparatorByKilometer();

        @Override
        public Graph<IGraphNode, Double> apply(ITdnu tdnu) {
            TreeMap<INadusekDbf, ITudu> tudus = tdnu.getTudus();
            List<Graph<IGraphNode, Double>> tudusGraph = tudus.entrySet().stream()
                    .map(Map.Entry::getValue)
                    .map(new TuduSubGraphBuilder())
                    .collect(Collectors.toList());
            // The first section graph collects all the others, while last keeps the previous
            // section's own graph. For sections A, B, C this adds the edges A–B and B–C, not C to
            // the merged A+B.
            Graph<IGraphNode, Double> merged = tudusGraph.get(0);
            Graph<IGraphNode, Double> last = merged;
            for (int i = 1; i < tudusGraph.size(); i++) {
                Graph<IGraphNode, Double> next = tudusGraph.get(i);
                merged.union(next);

                IGraphNode[] connectionNodes = connectionPoints(last, next);
                IGraphNode node1 = connectionNodes[0];
                IGraphNode node2 = connectionNodes[1];

                merged.addEdge(node1.getGeoDistance(node2), node1, node2);
                last = next;
            }
            return merged;
        }

        private IGraphNode[] connectionPoints(Graph<IGraphNode, Double> from, Graph<IGraphNode, Double> to) {
            return from.getClosestConnectionPoints(to);
        }
    }

    private static class TuduSubGraphBuilder implements Function<ITudu, Graph<IGraphNode, Double>> {
        @Override
        public Graph<IGraphNode, Double> apply(ITudu tudu) {
            // The TreeMap keys by kilometre, which keeps nodes in ascending order and groups nodes
            // that share a kilometre.
            TreeMap<Double, List<IGraphNode>> geoPoints = new TreeMap<>();
            tudu.getHektometrovniky().forEach(h -> addItemToMap(geoPoints, h.getKilometer(), h));
            tudu.getStanice().forEach(s -> addItemToMap(geoPoints, s.getKilometer(), s));

            // Lists with several nodes are replaced in place by one node each, so every list holds
            // one node when edges are built.
            geoPoints.entrySet().stream()
                    .filter(s -> s.getValue().size() > 1)
                    .forEach(s -> averageGeoPoints(tudu, s.getKey(), s.getValue()));

            Graph<IGraphNode, Double> graph = new Graph<>();

            // A single kilometre yields one vertex and no edge. With no nodes the loop below does
            // not run, and an empty graph is returned.
            if (geoPoints.size() == 1) {
                graph.addVertex(geoPoints.firstEntry().getValue().get(0));
                return graph;
            }

            Iterator<Map.Entry<Double, List<IGraphNode>>> iterator = geoPoints.entrySet().iterator();
            Map.Entry<Double, List<IGraphNode>> prev = null;
            // The loop adds size-1 edges in kilometre order. For km 1.0, 1.1, 1.3 it adds 1.0–1.1
            // and 1.1–1.3, and on the first pass it seeds prev.
            for (int i = 0; i < geoPoints.size() - 1; i++) {
                if (Objects.isNull(prev))
                    prev = iterator.next();

                Map.Entry<Double, List<IGraphNode>> last = iterator.next();
                IGraphNode node1 = prev.getValue().get(0);
                IGraphNode node2 = last.getValue().get(0);
                graph.addEdge(node1.getGeoDistance(node2), node1, node2);
                prev = last;
            }
            return graph;
        }

        private void addItemToMap(TreeMap<Double, List<IGraphNode>> map, double key, IGraphNode item) {
            if (!map.containsKey(key))
                map.put(key, new LinkedList<>());
            map.get(key).add(item);
        }

        private void averageGeoPoints(ITudu tudu, double km, Collection<IGraphNode> graphNodes) {
            // A station takes precedence over mileposts at the same kilometre. If there are
            // several stations, findAny keeps one of them.
            Optional<IGraphNode> station = graphNodes.stream().filter(node -> node instanceof IStaniceDbf).findAny();
            if (station.isPresent()) {
                graphNodes.clear();
                graphNodes.add(station.get());
            } else {
                // Without a station every node is cast to a milepost, and the merged node gets
                // kind "V" if any input has "V", otherwise "K".
                boolean turnout = graphNodes.stream()
                        .map(node -> ((IHektometrovnikDbf) node).getKv())
                        .distinct()
                        .anyMatch(kv -> kv.equals("V"));
                NodeConsumerAverageCounter averageCounter = new NodeConsumerAverageCounter();
                graphNodes.forEach(averageCounter);
                graphNodes.clear();
                // The replacement milepost carries the section id, the shared kilometre and the
                // mean coordinates of the merged nodes.
                graphNodes.add(new HektometrovnikDbf(tudu.getTudu(), km, turnout ? "V" : "K", averageCounter.getAverageLongitude(), averageCounter.getAverageLatitude()));
            }
        }

        /**
         * Keeps running sums and a count. The averages are only read after at least two accept
         * calls here, so count is never zero when dividing.
         */
        private class NodeConsumerAverageCounter implements Consumer<IGraphNode> {
            private double longitude;
            private double latitude;
            private int count;

            @Override
            public void accept(IGraphNode graphNode) {
                longitude += graphNode.getLongitude();
                latitude += graphNode.getLatitude();
                count++;
            }

            public double getAverageLongitude() {
                return longitude / count;
            }

            public double getAverageLatitude() {
                return latitude / count;
            }
        }
    }
}
