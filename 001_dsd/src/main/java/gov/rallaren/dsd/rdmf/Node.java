package gov.rallaren.dsd.rdmf;

/**
 * Represents the node that the RDMF is running on.
 *
 */
public interface Node {
}
