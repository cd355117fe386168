/*
 * A graph node for a DBF station record, exposing its name and tudu.
 */
package operations.importing.interfaces;

import operations.graphbuilding.interfaces.IGraphNode;

public interface IStaniceDbf extends IGraphNode {
    String getName();

    String getTudu();
}
