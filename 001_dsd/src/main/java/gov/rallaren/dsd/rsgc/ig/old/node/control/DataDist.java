package gov.rallaren.dsd.rsgc.ig.old.node.control;

/**
 * DataDist provides an interface for notifying
 * the control layer of data communication size.
 *
 */
public interface DataDist {

    /**
     * This reports the size of a received packet so the send interval can adapt.
     */
    public void updateSize(int packetSize);

}
