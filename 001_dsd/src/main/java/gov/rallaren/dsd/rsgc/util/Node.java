/*
 * Contract for stacked components: linked by key, started, stopped, fed events.
 */
package gov.rallaren.dsd.rsgc.util;

public interface Node {

    void registerNode(Node node, Object parameter);

    Node getNode(Object parameter);

    void start();

    void stop();

    void enqueue(GenericEvent object);

}
