package gov.rallaren.dsd.scishare.elements;

/**
 * Holds no members, so it offers nothing to call or construct beyond the default constructor.
 */
public class ElementFactory {
}

/*
Local Variables:
mode: java
c-basic-offset: 2
End:
*/
