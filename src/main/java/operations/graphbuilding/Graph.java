/*
 * Holds an undirected graph of geo-located nodes with numeric edge weights, with operations to
 * merge graphs, prune long edges, collapse chains of pass-through nodes and reconnect disconnected
 * parts. Vertices live in a map keyed by node data and are also indexed by longitude and latitude
 * in an R-tree, which repair searches. Each Edge object is shared by the edge sets of both its
 * endpoints, so every change to an edge must touch both sets. repair, getClosestConnectionPoints
 * and simplify build on pathGraph, findClosestConnectionPoints and the Line and Direction helpers,
 * and exportToDatabase writes vertices and edges through two caller-supplied batch statements.
 */
package operations.graphbuilding;

import java.awt.geom.Line2D;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Queue;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import log.LogLevel;
import log.Logger;

import lombok.AllArgsConstructor;
import lombok.Data;
import lombok.Getter;
import lombok.NonNull;
import lombok.ToString;

import operations.exporting.DatabaseExport;
import operations.graphbuilding.interfaces.IGraphNode;
import operations.importing.interfaces.IStaniceDbf;

import oracle.spatial.geometry.JGeometry;

public class Graph<V extends IGraphNode, E extends Number> {

    /**
     * Keyed by node data, and Vertex equality is also by data, so a node appears at most once and
     * every lookup by node goes through this map.
     */
    private final HashMap<V, Graph<V, E>.Vertex> vertices = new HashMap<>();

    /**
     * Gets a (longitude, latitude) point for each vertex in addVertex; removing edges never
     * touches it.
     */
    private final RTree<V> rtree = new RTree<>();

    /**
     * Static, so every Graph in the process draws ids from one sequence. Vertices copied into
     * another graph get fresh ids, which is why simplify copies the original ids back.
     */
    private static int vertexIdCounter = 0;
    private static int edgeIdCounter = 0;

    /**
     * Copies every edge of toConnect into this graph, keeping its weight and endpoint order, then
     * adds the bridging edge. Vertices of toConnect that have no edges are not carried over.
     */
    public void connect(Graph<V, E> toConnect, E connectionEdge, V connectPoint1, V connectPoint2) {
        toConnect.vertices.entrySet().stream().map(Map.Entry::getValue).
                flatMap(vertex -> vertex.edges.stream()).forEach(edge -> {
            addEdge(edge.data, edge.v1.data, edge.v2.data);
        });

        addEdge(connectionEdge, connectPoint1, connectPoint2);
    }

    /**
     * Same copy as connect but with no bridging edge. An edge already present with an equal weight
     * and the same endpoint order is absorbed by the HashSet edge sets.
     */
    public void union(Graph<V, E> toUnite) {
        toUnite.vertices.entrySet().stream().map(Map.Entry::getValue).
                flatMap(vertex -> vertex.edges.stream()).forEach(edge -> {
            addEdge(edge.data, edge.v1.data, edge.v2.data);
        });
    }

    /**
     * Missing endpoints are created first so both map lookups below succeed. Adding the same
     * weight between the same endpoints in the same order a second time leaves both sets
     * unchanged, because Edge equality ignores the id.
     */
    public void addEdge(E edge, V vertex1, V vertex2) {
        if (!vertices.containsKey(vertex1)) {
            addVertex(vertex1);
        }

        if (!vertices.containsKey(vertex2)) {
            addVertex(vertex2);
        }

        Graph<V, E>.Vertex v1 = vertices.get(vertex1),
                v2 = vertices.get(vertex2);

        Graph<V, E>.Edge e = new Edge(v1, v2, edge);

        v1.edges.add(e);
        v2.edges.add(e);
    }

    /**
     * Replaces any vertex already stored for this data and drops its edges, so callers check
     * containsKey first.
     */
    public void addVertex(V data) {
        vertices.put(data, new Vertex(data));
        rtree.insert(new float[] {(float)data.getLongitude(), (float)data.getLatitude()}, data);
    }

    /**
     * Statement 0 gets one batched row per vertex and statement 1 one row per edge. Every
     * statement in the list is then executed in list order.
     */
    public void exportToDatabase(@NonNull List<PreparedStatement> preparedStatements) throws SQLException,
            NullPointerException {

        vertices.values().forEach(vertex -> exportVertex(preparedStatements.get(0), vertex));

        // Each edge sits in the edge sets of both endpoints, so its id is recorded to write it
        // only once.
        HashSet<Integer> visitedEdges = new HashSet<>();

        vertices.values().stream().flatMap(vertex -> vertex.edges.stream()).forEach(edge -> {
            if (!visitedEdges.contains(edge.id)) {
                exportEdge(preparedStatements.get(1), edge);
                visitedEdges.add(edge.id);
            }
        });

        for (PreparedStatement preparedStatement : preparedStatements) {
            preparedStatement.executeBatch();
        }
    }

    /**
     * Returns the first matching vertex in HashMap order. It throws when no
     * vertex of the type exists, so a returned Optional is always present.
     */
    private <T> Optional<Graph<V, E>.Vertex> getFirstVertex(Class<T> type) throws NullPointerException {
        Optional<Graph<V, E>.Vertex> vertexOpt = vertices.values().stream().filter(vertex -> type.isInstance(vertex.data)).
                findFirst();

        if (!vertexOpt.isPresent()) {
            throw new NullPointerException("No vertex found - empty graph");
        }
        return vertexOpt;
    }

    /**
     * If binding fails, the row is logged and left out of the batch instead of aborting the whole
     * export. The point geometry is stored through the statement's own connection.
     */
    private void exportVertex(@NonNull PreparedStatement preparedStatement, @NonNull Graph<V, E>.Vertex v) {
        JGeometry pointGeometry = JGeometry.createPoint(new double[] {v.data.getLongitude(), v.data.getLatitude()}, 2, 8307);

        try {
            Connection connection = preparedStatement.getConnection();

            preparedStatement.setInt(1, v.id);
            // Nodes of type IStaniceDbf are written as stations, all others as hectometre posts.
            preparedStatement.setString(2, v.data instanceof IStaniceDbf ? DatabaseExport.STATION_TYPE : DatabaseExport.HECTOMETRIC_TYPE);
            preparedStatement.setString(3, v.data.toString());
            preparedStatement.setString(4, "Y");
            preparedStatement.setObject(5, JGeometry.store(pointGeometry, connection));

            preparedStatement.addBatch();
        } catch (SQLException ex) {
            Logger.INSTANCE.log(LogLevel.EXCEPTION, "Error inserting vertex", ex);
        }
    }

    /**
     * Binds the edge id, both endpoint ids, a two-point line from v1 to v2 and the weight as a
     * float. As in exportVertex, a failing row is logged and skipped.
     */
    private void exportEdge(@NonNull PreparedStatement preparedStatement, @NonNull Graph<V, E>.Edge edge) {
        JGeometry lineGeometry = JGeometry.createLinearLineString(
                new double[] {
                    edge.v1.data.getLongitude(), edge.v1.data.getLatitude(),
                    edge.v2.data.getLongitude(), edge.v2.data.getLatitude()
                }, 2, 8307);


        try {
            Connection connection = preparedStatement.getConnection();
            preparedStatement.setInt(1, edge.id);
            preparedStatement.setInt(2, edge.v1.id);
            preparedStatement.setInt(3, edge.v2.id);
            preparedStatement.setObject(4, JGeometry.store(lineGeometry, connection));
            preparedStatement.setFloat(5, edge.data.floatValue());
            preparedStatement.setString(6, "Y");
            preparedStatement.setString(7, "Y");
            preparedStatement.setString(8, String.format("Edge between %s and %s", edge.v1.data, edge.v2.data));
            preparedStatement.addBatch();
        } catch (SQLException ex) {
            Logger.INSTANCE.log(LogLevel.EXCEPTION, "Error inserting edge", ex);
        }
    }

    /**
     * Scans every vertex linearly, without the R-tree, and skips the node itself. Ties keep
     * whichever vertex came first in HashMap order; for distances 3, 1 and 1 the first vertex at 1
     * wins. Returns null when the graph holds no other node.
     */
    public V searchForClosestTo(@NonNull V value) {
        V closest = null;
        double length = 0;

        for (V vertex : vertices.keySet()) {
            if (vertex.equals(value)) {
                continue;
            }

            if (closest == null) {
                closest = vertex;
                length = closest.getGeoDistance(value);
            } else {
                double newLength = vertex.getGeoDistance(value);
                if (newLength < length) {
                    length = newLength;
                    closest = vertex;
                }
            }
        }

        return closest;
    }

    /**
     * Only nodes present in the graph are checked. An edge is removed when its endpoints are more
     * than 0.002 apart in getGeoDistance units. The vertices stay in the map even when left with
     * no edges.
     */
    public void checkAndRemoveLongEdges(@NonNull Collection<V> nodes) {
        nodes.forEach(node -> {
            if (vertices.containsKey(node)) {
                Vertex vertex = vertices.get(node);
                double longEdgeGreaterThan = 0.002;
                Collection<Edge> toRemove = new HashSet<>();

                // Removal waits until after this loop because removeEdge changes vertex.edges, and
                // changing it during the iteration would break the loop.
                for (Edge edge : vertex.edges) {
                    Vertex opposite = edge.v1 == vertex ? edge.v2 : edge.v1;
                    double geoDistance = vertex.data.getGeoDistance(opposite.data);
                    if (geoDistance > longEdgeGreaterThan) {
                        toRemove.add(edge);
                    }
                }

                toRemove.forEach(this::removeEdge);
            }
        });
    }
    
    /**
     * Removes the shared edge from both endpoint sets, matching by weight and endpoint order.
     */
    private void removeEdge(@NonNull Edge edge) {
        edge.v1.edges.remove(edge);
        edge.v2.edges.remove(edge);
        
    }

    /**
     * X is longitude and Y is latitude, the same order as the R-tree points.
     */
    private Line2D constructLine(V v1, V v2) {
        return new Line2D.Double(v1.getLongitude(), v1.getLatitude(), v2.getLongitude(), v2.getLatitude());
    }

    /**
     * Pairs every vertex found only in this graph with every vertex of the target graph. It tracks
     * the nearest pair overall as a fallback and collects all pairs ranked by distance for the
     * angle test. If no vertex is unique to this graph, the result is a two-element array of
     * nulls.
     */
    public IGraphNode[] getClosestConnectionPoints(Graph<V, E> to) {
        // The comparator looks only at rank, so the TreeSet drops any later pair whose distance
        // equals one already stored.
        TreeSet<Graph<V, E>.Line> lines = new TreeSet<>(Comparator.comparingDouble(o -> o.rank));

        double min = Integer.MAX_VALUE;
        V found1 = null, found2 = null;
        Collection<Graph<V, E>.Vertex> distinct = vertices.keySet().stream().filter(data -> !to.vertices.containsKey(data)).
                map(vertices :: get).collect(Collectors.toSet());

        for (Graph<V, E>.Vertex v1 : distinct) {
            for (Graph<V, E>.Vertex v2 : to.vertices.values()) {
                double distance;
                if ((distance = v1.data.getGeoDistance(v2.data)) < min) {
                    min = distance;
                    found1 = v1.data;
                    found2 = v2.data;
                }

                lines.add(new Line(v1.data, v2.data, distance));
            }
        }

        return findClosestConnectionPoints(lines, new IGraphNode[] {found1, found2});
    }

    /**
     * Tries candidate lines in ascending rank and returns the first one that the existing edges at
     * its endpoints mostly continue in a straight line. For each neighbour edge, the angle to the
     * candidate at the shared endpoint is accepted when it lies strictly between 135 and 225
     * degrees. Example: a candidate running east from A, with one neighbour due west (180) and one
     * due north (270), gets one accept and one deny and is rejected, since accepts must outnumber
     * denies.
     */
    private IGraphNode[] findClosestConnectionPoints(Collection<Line> lines, IGraphNode[] alternative) {
        IntervalChecker<Double> angleChecker = new IntervalChecker<>();
        angleChecker.registerNewInterval(135D, 225D);

        for (Line line : lines) {
            // Neighbours are looked up in this graph only, so an endpoint absent from it adds no
            // neighbour lines. A candidate with no neighbours at either end scores 0 to 0 and is
            // rejected.
            Collection<V> neighbours1 = findNeighbours(line.vertex1);
            Collection<V> neighbours2 = findNeighbours(line.vertex2);

            Collection<Graph<V, E>.Line> neighboursLines = new LinkedList<>();

            for (V neighbour : neighbours1) {
                double rank = neighbour.getGeoDistance(line.vertex1);
                neighboursLines.add(new Line(line.vertex1, neighbour, rank));
            }

            for (V neighbour : neighbours2) {
                double rank = neighbour.getGeoDistance(line.vertex2);
                neighboursLines.add(new Line(line.vertex2, neighbour, rank));
            }

            int accept = 0;
            int deny = 0;
            for (Line neighbour : neighboursLines) {
                // intersect and opposite compare by reference. This works because each neighbour
                // line reuses the candidate's own endpoint objects.
                V intersect = line.intersect(neighbour);
                double angle = angleBetween2Lines(
                        constructLine(intersect, line.opposite(intersect)),
                        constructLine(intersect, neighbour.opposite(intersect)));
                if (angleChecker.checkAny(angle)) {
                    accept++;
                } else {
                    deny++;
                }
            }

            if (accept > deny) {
                return new IGraphNode[] {line.vertex1, line.vertex2};
            }
        }
        return alternative;
    }

    /**
     * A node not in the graph maps to a fresh Vertex with no edges, so the result is an empty
     * list; that Vertex still takes an id from the shared counter.
     */
    private Collection<V> findNeighbours(V data) {
        Vertex vertex = vertices.getOrDefault(data, new Vertex(null));

        return vertex.edges.stream().map(edge -> edge.oppositeTo(vertex)).map(v -> v.data).
                collect(Collectors.toList());
    }

    /**
     * atan2 of (y1 - y2, x1 - x2) gives each line's direction in (-180, 180] degrees, so the
     * absolute difference falls in [0, 360). A straight continuation reads 180 whichever way the
     * lines point.
     */
    private double angleBetween2Lines(Line2D line1, Line2D line2) {
        double angle1 = Math.atan2(line1.getY1() - line1.getY2(),
                line1.getX1() - line1.getX2());
        double angle2 = Math.atan2(line2.getY1() - line2.getY2(),
                line2.getX1() - line2.getX2());
        return Math.abs(Math.toDegrees(angle1 - angle2));
    }

    /**
     * Starts from the first station vertex and follows each edge through pass-through nodes
     * (non-stations with exactly two edges) until it reaches a station, a branch or an end. It
     * then records one edge from the walk's start to that node in a new graph. For S1 - h1 - h2 -
     * S2, where h1 and h2 each have two edges, the result is a single edge S1 - S2. Its weight is
     * the straight-line distance between S1 and S2, not the sum of the walked edges.
     */
    public Graph<V, E> simplify() throws NullPointerException {
        HashSet<Integer> processedEdges = new HashSet<>();
        Queue<Graph<V, E>.Direction> toScan = new LinkedList<>();

        Graph<V, E>.Vertex vertex = getFirstVertex(IStaniceDbf.class).get();

        //add all initial edges to toScan
        vertex.edges.forEach(edge -> {
            toScan.add(new Direction(vertex, edge));
        });

        //will represent simplified graph
        Graph<V, E> simplifiedGraph = new Graph<>();

        while (!toScan.isEmpty()) {
            //get next initial edge
            Graph<V, E>.Direction direction = toScan.poll();
            //begin walking...
            boolean canWalk = true;
            Graph<V, E>.Vertex current = direction.beginFrom;
            Graph<V, E>.Edge directionEdge = direction.direction;

            // An edge can be queued from both of its ends. The first walk over it marks it
            // processed, so any later direction along it is dropped here.
            if (processedEdges.contains(directionEdge.id)) {
                continue;
            }

            // pass through non-station vertices with exactly two edges, merging the walked path into one edge
            while (canWalk) {
                // Each pass moves one edge further. At a pass-through node the walk continues on
                // its other edge, found by reference comparison with the edge just walked.
                Graph<V, E>.Vertex opposite = directionEdge.oppositeTo(current);
                if (opposite.edges.size() == 2 && !(opposite.data instanceof IStaniceDbf)) {
                    processedEdges.add(directionEdge.id);
                    current = opposite;

                    for (Graph<V, E>.Edge edge : opposite.edges) {
                        if (edge != directionEdge) {
                            directionEdge = edge;
                            break;
                        }
                    }
                } else {
                    // The end node becomes a new start: each of its edges not yet processed is
                    // queued.
                    processedEdges.add(directionEdge.id);
                    opposite.edges.stream().filter(edge -> !processedEdges.contains(edge.id)).forEach(edge
                            -> toScan.add(new Direction(opposite, edge)));
                    // Added through a raw Graph, so the Double distance becomes the edge weight
                    // whatever type E is.
                    Double cost = direction.beginFrom.data.getGeoDistance(opposite.data);
                    ((Graph) simplifiedGraph).addEdge(cost, direction.beginFrom.data, opposite.data);
                    canWalk = false;
                }

            }
        }

        //fix ids
        simplifiedGraph.vertices.values().forEach(v -> v.id = vertices.get(v.data).id);
        return simplifiedGraph;
    }

    /**
     * Reconnects parts of the graph that cannot be reached from the first vertex in HashMap order.
     * Each pass takes one unreached part and searches the R-tree around each of its vertices for
     * nodes outside that part. It picks a bridge with the same angle test as
     * getClosestConnectionPoints, using the nearest pair as fallback, and adds it with its geo
     * distance as weight. A part with nothing found nearby is dropped without a bridge. On an
     * empty graph, getFirstVertex throws.
     */
    public void repair() {
        List<Vertex> unused = findUnused(pathGraph(getFirstVertex(IGraphNode.class).get()));

        while (!unused.isEmpty()) {
            // Each pass removes at least this vertex's whole part from unused, so the loop ends.
            Graph<V, E>.Vertex random = unused.get(0);

            TreeSet<Graph<V, E>.Line> lines = new TreeSet<>(Comparator.comparingDouble(o -> o.rank));
            Graph<V, E> graph = pathGraph(random);

            double min = Integer.MAX_VALUE;
            V one = null, two = null;
            // Subtracted from both coordinates to form the search corner; it is half the 0.005
            // size passed in the second array.
            double value = 0.0025;
            
            for (Vertex v : graph.vertices.values()) {
                List<V> found = rtree.search(new float[] {(float)(v.data.getLongitude() - value),
                        (float)(v.data.getLatitude() - value)}, new float[] {0.005F, 0.005F});

                for (V foundV : found) {
                    if (found.equals(v.data)) {
                        continue;
                    }
                    
                    // Skips nodes of the part being repaired, so only a bridge to another part can
                    // be chosen.
                    if (graph.vertices.containsKey(foundV)) {
                        continue;
                    }
                    
                    double distance;
                    if ((distance = v.data.getGeoDistance(foundV)) < min) {
                        min = distance;
                        one = foundV;
                        two = v.data;
                    }

                    lines.add(new Line(v.data, foundV, distance));
                }
            }

            if (one == null || two == null) {
                // isolated component, nothing nearby to connect it to
                unused.removeAll(graph.vertices.values());
                continue;
            }

            // The part's vertices are copies but carry the same node data, so connect finds the
            // matching vertices of this graph. Re-adding the part's edges changes nothing, because
            // equal edges already exist.
            IGraphNode[] connectionPoints = findClosestConnectionPoints(lines, new IGraphNode[] {one, two});
            Number rank = connectionPoints[0].getGeoDistance(connectionPoints[1]);
            connect(graph, (E) rank, (V) connectionPoints[0], (V) connectionPoints[1]);
            // Matches these copied vertices against this graph's Vertex objects, because Vertex
            // equality is by data.
            unused.removeAll(graph.vertices.values());
        }
    }

    /**
     * Copies the connected part containing vertex into a new graph, breadth first. Edges and
     * vertices are tracked by id so each is copied or expanded once. The start vertex is added
     * explicitly, so a part with no edges still contains it.
     */
    private Graph<V, E> pathGraph(Vertex vertex) {
        Set<Integer> pathEdges = new HashSet<>();
        Set<Integer> pathVertices = new HashSet<>();

        Queue<Vertex> toPath = new LinkedList<>();
        toPath.add(vertex);

        Graph<V, E> graph = new Graph<>();

        while (!toPath.isEmpty()) {
            Vertex poll = toPath.poll();

            if (pathVertices.contains(poll.id)) {
                continue;
            }

            poll.edges.stream().filter(edge -> !pathEdges.contains(edge.id)).forEach(edge -> {
                graph.addEdge(edge.data, edge.v1.data, edge.v2.data);
                toPath.add(edge.oppositeTo(poll));
                pathEdges.add(edge.id);
            });

            if (!graph.vertices.containsKey(poll.data)) {
                graph.addVertex(poll.data);
            }
            pathVertices.add(poll.id);
        }

        return graph;
    }

    /**
     * Returns this graph's vertices whose data the given graph lacks, in HashMap order.
     */
    private List<Vertex> findUnused(Graph<V, E> graph) {
        return vertices.keySet().stream().filter(v -> !graph.vertices.containsKey(v)).map(vertices :: get).
                collect(Collectors.toList());
    }
    
    /**
     * Equality and hash use only the node data, so Vertex objects from different graphs with equal
     * data compare equal.
     */
    private class Vertex {

        private final V data;
        /**
         * Not final, because simplify overwrites the ids of copied vertices with the original
         * ones.
         */
        private int id;
        /**
         * Holds shared Edge objects; each one also appears in the opposite endpoint's set.
         */
        private final Collection<Graph<V, E>.Edge> edges;

        private Vertex(V data) {
            this.data = data;
            edges = new HashSet<>();
            id = vertexIdCounter++;
        }

        @Override
        public String toString() {
            return String.format("Vertex: %s with %d edges", data.toString(), edges.size());
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Graph.Vertex) {
                Graph<V, E>.Vertex v = (Graph<V, E>.Vertex) obj;
                return data.equals(v.data);
            } else {
                return false;
            }
        }

        @Override
        public int hashCode() {
            return data.hashCode();
        }

    }

    /**
     * Equality covers the weight and both endpoints in order but not the id, so an edge from B to
     * A is not equal to one from A to B.
     */
    private class Edge {

        private final int id;
        private final Graph<V, E>.Vertex v1;
        private final Graph<V, E>.Vertex v2;
        private final E data;

        public Edge(Graph<V, E>.Vertex v1, Graph<V, E>.Vertex v2, E data) {
            this.v1 = v1;
            this.v2 = v2;
            this.data = data;
            id = edgeIdCounter++;
        }

        @Override
        public String toString() {
            return String.format("Edge: %s between %s and %s", data.toString(), v1.toString(), v2.toString());
        }

        @Override
        public boolean equals(Object obj) {
            if (obj instanceof Graph.Edge) {
                Graph<V, E>.Edge e = (Graph<V, E>.Edge) obj;
                return data.equals(e.data) && v1.equals(e.v1) && v2.equals(e.v2);
            } else {
                return false;
            }
        }

        /**
         * Compares by reference, so the argument must be the exact Vertex object stored on this
         * edge; any other vertex throws.
         */
        private Graph<V, E>.Vertex oppositeTo(Graph<V, E>.Vertex vertex) throws NullPointerException {
            if (vertex == v1 || vertex == v2) {
                return v1 == vertex ? v2 : v1;
            } else {
                throw new NullPointerException("No opposite vertex");
            }
        }

        @Override
        public int hashCode() {
            return Objects.hash(v1, v2, data);
        }

    }

    private class Neighbour {

        private int depth;
        private Graph<V, E>.Vertex vertex;

        public Neighbour() {
        }

    }

    @Data
    private class Direction {

        final Graph<V, E>.Vertex beginFrom;
        final Graph<V, E>.Edge direction;

    }

    /**
     * A segment between two nodes whose rank is the distance that orders it in the TreeSets.
     */
    @AllArgsConstructor
    @Getter
    @ToString
    private class Line {

        final V vertex1;
        final V vertex2;
        final double rank;

        /**
         * Any argument other than vertex1 returns vertex1, including a node on neither end.
         */
        V opposite(V vertex) {
            return vertex == vertex1 ? vertex2 : vertex1;
        }

        /**
         * Returns the endpoint shared with neighbour, compared by reference. If vertex1 is not
         * shared, it returns vertex2 without checking.
         */
        V intersect(Line neighbour) {
            return vertex1 == neighbour.vertex1 || vertex1 == neighbour.vertex2 ? vertex1 : vertex2;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (o == null || getClass() != o.getClass()) {
                return false;
            }
            if (!super.equals(o)) {
                return false;
            }
            Line line = (Line) o;
            return Double.compare(line.rank, rank) == 0 && Objects.equals(vertex1, line.vertex1)
                    && Objects.equals(vertex2, line.vertex2);
        }

        @Override
        public int hashCode() {
            return Objects.hash(super.hashCode(), vertex1, vertex2, rank);
        }

    }
}
