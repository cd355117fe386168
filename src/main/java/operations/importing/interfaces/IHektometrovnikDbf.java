/*
 * A graph node from a DBF hektometrovnik record that also exposes its tudu and kv strings.
 */
package operations.importing.interfaces;

import operations.graphbuilding.interfaces.IGraphNode;

public interface IHektometrovnikDbf extends IGraphNode {
    String getTudu();
    
    String getKv();
}
