/*
 * Indexes points of any dimension so that a box query descends only into subtrees whose bounding
 * boxes meet the box. Insertion goes from the root to a leaf, choosing at each level the child
 * whose box grows least, with ties going to the smaller area. On the way back up it widens each
 * box and splits any node left with more than eight children into two halves, ordered by centre
 * along its widest axis. A root that splits gets a new root above it. Leaves hold item nodes, each
 * a zero-size box at one point that carries its entry.
 */
package operations.graphbuilding;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * R-tree over points. Every node keeps the bounding box of what lies below it; a node holding
 * more than MAX_ENTRIES children is split in two along the axis of its widest extent.
 */
public class RTree<T> {
    private static final int MAX_ENTRIES = 8;

    private Node root = new Node(true);

    public void insert(float[] point, T entry) {
        // The item is a childless non-leaf node, so search reports it through its parent leaf and
        // never descends into it. include clones the point, so the caller may reuse the array
        // afterwards.
        Node item = new Node(false);
        item.entry = entry;
        item.include(point, point);

        Node sibling = insert(root, item);
        if (sibling != null) {
            // The tree grows by one level here: the old root and its sibling become the only
            // children of the new inner root.
            Node newRoot = new Node(false);
            newRoot.add(root);
            newRoot.add(sibling);
            root = newRoot;
        }
    }

    /**
     * Entries whose point lies in the box from corner to corner + dimensions, edges included.
     */
    public List<T> search(float[] corner, float[] dimensions) {
        // A negative dimension puts max below the corner on that axis, so no point can match.
        float[] max = new float[corner.length];
        for (int i = 0; i < corner.length; i++) {
            max[i] = corner[i] + dimensions[i];
        }
        List<T> found = new LinkedList<>();
        search(root, corner, max, found);
        return found;
    }

    private void search(Node node, float[] min, float[] max, List<T> found) {
        // An empty tree's root leaf has no children, so the result is empty. Inner children are
        // tested by their box and searched further, while a leaf's items match only when their
        // point lies in the box, edges included.
        for (Node child : node.children) {
            if (child.intersects(min, max)) {
                if (node.leaf) {
                    found.add(child.entry);
                } else {
                    search(child, min, max, found);
                }
            }
        }
    }

    /**
     * Returns the new sibling when node had to be split, else null.
     */
    private Node insert(Node node, Node item) {
        if (node.leaf) {
            node.add(item);
        } else {
            // Every inner node is made by a root split or a node split with at least two children,
            // so get always finds one.
            Node best = node.children.stream()
                    .min(Comparator.comparingDouble((Node child) -> child.enlargement(item))
                            .thenComparingDouble(Node::area))
                    .get();
            Node split = insert(best, item);
            // The box widens after the recursive call whether or not the child split, since any
            // split sibling's box still lies within the old child's box plus the item.
            node.include(item.min, item.max);
            if (split != null) {
                node.add(split);
            }
        }
        // A split happens once a ninth child arrives, so every node holds at most eight children
        // between calls.
        return node.children.size() > MAX_ENTRIES ? split(node) : null;
    }

    private Node split(Node node) {
        int axis = 0;
        for (int i = 1; i < node.min.length; i++) {
            if (node.max[i] - node.min[i] > node.max[axis] - node.min[axis]) {
                axis = i;
            }
        }
        final int sortAxis = axis;
        // Sorting by min + max, which is twice the centre, orders the children by centre without
        // dividing.
        node.children.sort(Comparator.comparingDouble(child -> child.min[sortAxis] + child.max[sortAxis]));

        Node sibling = new Node(node.leaf);
        // The lower half, rounded down, stays: of nine children, four remain and five move.
        // subList is a view, so clear removes the moved children from node.
        List<Node> moved = node.children.subList(node.children.size() / 2, node.children.size());
        moved.forEach(sibling::add);
        moved.clear();

        // The old box still covers the moved children, so it is rebuilt. Setting min to null makes
        // include start from the first remaining child's box.
        node.min = null;
        node.max = null;
        node.children.forEach(child -> node.include(child.min, child.max));
        return sibling;
    }

    /**
     * Acts as an inner node, a leaf or a stored item; min and max stay null until the first
     * include.
     */
    private class Node {
        private final boolean leaf;
        private final List<Node> children = new ArrayList<>();
        private float[] min;
        private float[] max;
        private T entry;

        private Node(boolean leaf) {
            this.leaf = leaf;
        }

        private void add(Node child) {
            children.add(child);
            include(child.min, child.max);
        }

        private void include(float[] otherMin, float[] otherMax) {
            if (min == null) {
                min = otherMin.clone();
                max = otherMax.clone();
                return;
            }
            for (int i = 0; i < min.length; i++) {
                min[i] = Math.min(min[i], otherMin[i]);
                max[i] = Math.max(max[i], otherMax[i]);
            }
        }

        private boolean intersects(float[] otherMin, float[] otherMax) {
            for (int i = 0; i < min.length; i++) {
                if (min[i] > otherMax[i] || max[i] < otherMin[i]) {
                    return false;
                }
            }
            return true;
        }

        /**
         * Points and flat boxes have area 0, so among equal enlargements the flattest child wins.
         */
        private double area() {
            double area = 1;
            for (int i = 0; i < min.length; i++) {
                area *= max[i] - min[i];
            }
            return area;
        }

        /**
         * The volume of the box grown to hold the item, minus its current volume. For the box
         * [0,2] x [0,1] and the point (3,0), that is 3 * 1 - 2 = 1.
         */
        private double enlargement(Node item) {
            double area = 1;
            for (int i = 0; i < min.length; i++) {
                area *= Math.max(max[i], item.max[i]) - Math.min(min[i], item.min[i]);
            }
            return area - area();
        }
    }
}
