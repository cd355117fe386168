/*
 * Checks graph building, simplification and repair by pushing each resulting graph through the
 * real database export into its own H2 in-memory database in Oracle mode and reading the rows
 * back. Exported turns those rows into node names with coordinates and ids, name-sorted link keys
 * and link costs, so the assertions compare plain strings instead of graph objects. Nodes come
 * from HektometrovnikDbf posts and StaniceDbf stations, and edge weights from getGeoDistance
 * between the two ends.
 */
package operations.graphbuilding;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import operations.exporting.DatabaseExport;
import operations.exporting.TableOperations;
import operations.graphbuilding.interfaces.IGraphNode;
import operations.importing.ImportDataWrapper;
import operations.importing.models.HektometrovnikDbf;
import operations.importing.models.NadusekDbf;
import operations.importing.models.StaniceDbf;
import operations.preprocessing.MergeData;

import oracle.ConnectionMetadata;
import oracle.OracleConnector;

import org.junit.jupiter.api.Test;

/**
 * The rules the import job rests on, seen in the rows that the export writes for a graph.
 */
class GraphRulesTest {
    /**
     * Suffix for each in-memory database name, raised once per Exported so that no two exports in
     * a JVM share tables; the first export opens graph0, the next graph1.
     */
    private static int databases;

    @Test
    void buildingKeepsOneNodePerKilometreChainsSectionsAndJoinsUnusedTudusAtTheirNearEnd() throws Exception {
        ImportDataWrapper data = new ImportDataWrapper();
        data.putHektometrovnik(post("A", 0.0, "K", 16.6000, 49.1900));
        data.putHektometrovnik(post("A", 0.1, "K", 16.6010, 49.1900));
        // A second post at kilometre 0.1 of A with another kv value; the node set and the
        // coordinate check below show that only the K post put first survives.
        data.putHektometrovnik(post("A", 0.1, "V", 16.6012, 49.1902));
        data.putHektometrovnik(post("A", 0.2, "K", 16.6020, 49.1900));
        // A station on A at kilometre 0.2, where A also has a K post; the expected nodes hold St
        // and no post for A at 0.2, so the chain runs from 0.1 to St to 0.3.
        data.putStanice(new StaniceDbf("St", 0.2, "A", 16.6021, 49.1901, false));
        data.putHektometrovnik(post("A", 0.3, "K", 16.6030, 49.1900));
        data.putHektometrovnik(post("B", 0.0, "K", 16.6035, 49.1900));
        data.putHektometrovnik(post("B", 0.1, "K", 16.6045, 49.1900));
        // U is listed by no section; its 0.0 post, 0.0004 west and 0.0005 north of B's 0.1 post,
        // lies nearer to that post than U's 0.1 post does, which matches the expected link from B
        // 0.1 to U 0.0.
        data.putHektometrovnik(post("U", 0.0, "K", 16.6041, 49.1905));
        data.putHektometrovnik(post("U", 0.1, "K", 16.6041, 49.1920));
        // Section T lists B with order 2 before A with order 1; the expected link from A's 0.3
        // post to B's 0.0 post follows the order values, not the insertion order.
        data.putNadusek(section("T", "B", 2));
        data.putNadusek(section("T", "A", 1));
        // A section naming a tudu with no posts; nothing from it shows in the expected nodes or
        // links, and building does not fail.
        data.putNadusek(section("X", "unknown", 1));

        // The imported records are merged first, and generateGraph builds from the merged
        // structures.
        Exported graph = new Exported(Building.generateGraph(new MergeData(data).merge()));

        // the first post of a kilometre stays, and a station takes the place of the posts at its kilometre
        assertEquals(Set.of("A | 0.000000 | K", "A | 0.100000 | K", "St", "A | 0.300000 | K", "B | 0.000000 | K",
                "B | 0.100000 | K", "U | 0.000000 | K", "U | 0.100000 | K"), graph.nodes.keySet());
        // Index 0 is longitude, as parsed from the POINT text in Exported; 16.6010 is the K post's
        // value, not the V post's 16.6012.
        assertEquals(16.6010, graph.nodes.get("A | 0.100000 | K")[0], 1e-9);
        // Each key puts the lexically smaller name first, so the station's link to the 0.3 post
        // reads A ... ~ St.
        assertEquals(Set.of("A | 0.000000 | K ~ A | 0.100000 | K", "A | 0.100000 | K ~ St", "A | 0.300000 | K ~ St",
                "A | 0.300000 | K ~ B | 0.000000 | K", "B | 0.000000 | K ~ B | 0.100000 | K",
                "U | 0.000000 | K ~ U | 0.100000 | K", "B | 0.100000 | K ~ U | 0.000000 | K"), graph.links);
    }

    @Test
    void simplifyMergesChainsBetweenStationsAndJunctionsKeepingTheirIds() throws Exception {
        HektometrovnikDbf p1 = post("A", 0.1, "K", 16.601, 49.19);
        HektometrovnikDbf junction = post("A", 0.2, "K", 16.602, 49.19);
        HektometrovnikDbf branch = post("C", 0.1, "K", 16.602, 49.191);
        HektometrovnikDbf end = post("A", 0.4, "K", 16.604, 49.19);
        StaniceDbf s1 = new StaniceDbf("S1", 0.0, "A", 16.600, 49.19, false);
        StaniceDbf s2 = new StaniceDbf("S2", 0.3, "A", 16.603, 49.19, false);
        // Built by hand: S1 to p1 to the junction, the junction branching to branch and to S2, and
        // S2 to end, each link spanning 0.001 degree in one coordinate.
        Graph<IGraphNode, Double> graph = new Graph<>();
        link(graph, s1, p1);
        link(graph, p1, junction);
        link(graph, junction, branch);
        link(graph, junction, s2);
        link(graph, s2, end);

        Exported full = new Exported(graph);
        // Both exports write to separate databases, so the ids read from each can be compared.
        Exported simple = new Exported(graph.simplify());

        // p1 is gone, as it only joined S1 to the junction; the junction with its three links, the
        // stations and the dead end stay, their names built here through toString to match the
        // exported node_name.
        assertEquals(Set.of(junction + " ~ S1", junction + " ~ " + branch, junction + " ~ S2", end + " ~ S2"), simple.links);
        // The merged link costs the sum of the two it replaces: 0.001 from S1 to p1 plus 0.001
        // from p1 to the junction.
        assertEquals(0.002, simple.costs.get(junction + " ~ S1"), 1e-6);
        // Every node kept by simplify carries the same id as in the unsimplified export.
        simple.ids.forEach((name, id) -> assertEquals(full.ids.get(name), id, name));

        // records of one place are one node, whichever section lists them
        Graph<IGraphNode, Double> sections = new Graph<>();
        // S appears on A and on B with equal name and position, and B's 0.1 post and C's 0.0 post
        // share one position, so S, that shared post and T form a chain that collapses into S ~ T,
        // while A's 0.0 post, a dead end, keeps its link to S.
        link(sections, post("A", 0.0, "K", 16.600, 49.19), new StaniceDbf("S", 0.1, "A", 16.601, 49.19, false));
        link(sections, new StaniceDbf("S", 0.0, "B", 16.601, 49.19, false), post("B", 0.1, "K", 16.602, 49.19));
        link(sections, post("C", 0.0, "K", 16.602, 49.19), new StaniceDbf("T", 0.1, "C", 16.603, 49.19, false));
        assertEquals(Set.of("A | 0.000000 | K ~ S", "S ~ T"), new Exported(sections.simplify()).links);

        Graph<IGraphNode, Double> withoutStation = new Graph<>();
        link(withoutStation, p1, junction);
        // Simplifying a graph that holds no station throws NullPointerException, and the test pins
        // that down.
        assertThrows(NullPointerException.class, withoutStation::simplify);
    }

    @Test
    void repairBridgesNearComponentsFoundInTheRTreeAndLeavesFarOnesAlone() throws Exception {
        Graph<IGraphNode, Double> graph = new Graph<>();
        HektometrovnikDbf previous = post("M", 0, "K", 16.600, 49.19);
        // Chain M: 21 posts 0.001 of longitude apart, from 16.600 to 16.620, so 20 links.
        for (int i = 1; i <= 20; i++) {
            HektometrovnikDbf next = post("M", i / 10.0, "K", 16.600 + 0.001 * i, 49.19);
            link(graph, previous, next);
            previous = next;
        }
        // Component N starts 0.0005 east and 0.0015 north of M's post at 16.610, a short hop from
        // the chain.
        HektometrovnikDbf near = post("N", 0.0, "K", 16.6105, 49.1915);
        link(graph, near, post("N", 0.1, "K", 16.6105, 49.1925));
        // Component F lies about 0.4 of longitude and 0.8 of latitude away from everything else.
        HektometrovnikDbf far = post("F", 0.0, "K", 17.0, 50.0);
        link(graph, far, post("F", 0.1, "K", 17.001, 50.0));

        graph.repair();

        Exported repaired = new Exported(graph);
        // The 20 links of M, one link inside N and one inside F, plus exactly one bridge.
        assertEquals(20 + 1 + 1 + 1, repaired.links.size());
        // Because keys are name-sorted, a bridge between M and N reads M ... ~ N ....
        assertTrue(repaired.links.stream().anyMatch(link -> link.startsWith("M ") && link.contains(" ~ N ")),
                repaired.links.toString());
        assertFalse(repaired.links.stream().anyMatch(link -> link.contains("F ") && !link.startsWith("F ")),
                repaired.links.toString());
    }

    private static HektometrovnikDbf post(String tudu, double km, String kv, double longitude, double latitude) {
        return new HektometrovnikDbf(tudu, km, kv, longitude, latitude);
    }

    private static NadusekDbf section(String tdnu, String tudu, long order) {
        // Only the tdnu, the tudu and the order vary; every other constructor argument is the same
        // for all sections.
        return new NadusekDbf(tudu, tdnu, 0, 0, 1, 1000, order, true, "", "");
    }

    private static void link(Graph<IGraphNode, Double> graph, IGraphNode a, IGraphNode b) {
        // The edge weight is getGeoDistance between the two ends; the costs read back in Exported
        // derive from it.
        graph.addEdge(a.getGeoDistance(b), a, b);
    }

    /** A graph as the export writes it: node names with coordinates and ids, links by node names. */
    private static class Exported {
        final Map<String, double[]> nodes = new HashMap<>();
        final Map<String, Integer> ids = new HashMap<>();
        final Set<String> links = new TreeSet<>();
        final Map<String, Double> costs = new HashMap<>();

        /**
         * Creates the tables from ddlScript.sql in a new database, exports the graph with the two
         * micro-table inserts, then reads nodes and links back through the connector's connection.
         */
        Exported(Graph<IGraphNode, Double> graph) throws Exception {
            ConnectionMetadata metadata = new ConnectionMetadata("jdbc:h2:mem:graph" + databases++ + ";MODE=Oracle", "sa", "");
            TableOperations.createStructure(new File("ddlScript.sql"), metadata);
            new DatabaseExport(graph).exportToDatabase(metadata, List.of(
                    "insert into RAIL_NODES_MICRO (node_id, node_type, node_name, active, geometry_column) values (?,?,?,?,?)",
                    "insert into RAIL_LINKS_MICRO (link_id, start_node_id, end_node_id, geometry_column, cost_column, bidirected, active, link_name) values (?,?,?,?,?,?,?,?)"));
            Connection connection = OracleConnector.INSTANCE.getConnection(metadata);
            for (String[] row : rows(connection, "select node_name, cast(node_id as int), cast(geometry_column as varchar) from RAIL_NODES_MICRO")) {
                // Keeps the text inside the parentheses: SRID=8307;POINT (16.6015 49.19) gives
                // 16.6015 and 49.19, longitude first.
                String[] point = row[2].replaceAll(".*\\((.*)\\)", "$1").split(" ");
                // Node names are map keys, so two nodes sharing a name would leave only the last
                // row read.
                nodes.put(row[0], new double[] {Double.parseDouble(point[0]), Double.parseDouble(point[1])});
                ids.put(row[0], Integer.parseInt(row[1]));
            }
            for (String[] row : rows(connection, "select a.node_name, b.node_name, l.cost_column from RAIL_LINKS_MICRO l"
                    + " join RAIL_NODES_MICRO a on a.node_id = l.start_node_id join RAIL_NODES_MICRO b on b.node_id = l.end_node_id")) {
                // Sorting the two names makes a link's key independent of which end the export
                // stored as start; St and A | 0.100000 | K give A | 0.100000 | K ~ St.
                String link = row[0].compareTo(row[1]) < 0 ? row[0] + " ~ " + row[1] : row[1] + " ~ " + row[0];
                links.add(link);
                costs.put(link, Double.parseDouble(row[2]));
            }
            OracleConnector.INSTANCE.closeConnection(metadata);
        }

        /**
         * Reads every column of every row as a string, using JDBC's 1-based column index;
         * statement and result set are closed on return or failure.
         */
        private static List<String[]> rows(Connection connection, String query) throws SQLException {
            List<String[]> rows = new ArrayList<>();
            try (Statement statement = connection.createStatement(); ResultSet resultSet = statement.executeQuery(query)) {
                while (resultSet.next()) {
                    String[] row = new String[resultSet.getMetaData().getColumnCount()];
                    for (int i = 0; i < row.length; i++) {
                        row[i] = resultSet.getString(i + 1);
                    }
                    rows.add(row);
                }
            }
            return rows;
        }
    }
}
