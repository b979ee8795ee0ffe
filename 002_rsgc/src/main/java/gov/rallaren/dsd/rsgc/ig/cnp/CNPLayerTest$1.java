/*
 * Declares an empty package-private class with no fields or methods.
 */
package gov.rallaren.dsd.rsgc.ig.cnp;

class CNPLayerTest$1 { }
