/*
 * Base for events passed between nodes, carrying the sending node as origin; only the one-argument
 * constructor rejects a null origin.
 */
package gov.rallaren.dsd.rsgc.util;

/**
 * All GC events need to extend this
 */
public abstract class GenericEvent {
    private Node origin;

    public GenericEvent() {
    }

    public GenericEvent(Node origin) {
        if (origin == null)
            throw new IllegalArgumentException();

        this.origin = origin;
    }

    public void setOrigin(Node origin) {
        this.origin = origin;
    }

    public Node getOrigin() {
        return origin;
    }

    public abstract String toString();
}
