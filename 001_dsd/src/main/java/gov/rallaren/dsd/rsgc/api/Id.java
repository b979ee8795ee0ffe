package gov.rallaren.dsd.rsgc.api;

/**
 * The common type of the identifiers of the RSGC protocol stack
 * (network, process and view ids); identifiers are ordered.
 */
public interface Id extends Comparable {
}
