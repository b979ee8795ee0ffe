/*
 * Fixed set of two name-matching constraints, exact and contains, each held as one shared
 * instance; the constructor records every instance in a static map, and fromValue or fromString
 * looks a string up there and returns that same instance. Because equals and hashCode keep Object
 * identity, comparing constraints with == is valid.
 */
package gov.rallaren.dsd.scishare.elements.xml;

import com.sun.xml.bind.DatatypeConverterImpl;

import java.util.HashMap;
import java.util.Map;

/**
 *
 *         Constraint on how to match the name value.
 *       
 */
public class NameConstraintType {

    /**
     * Must stay declared above EXACT and CONTAINS: statics initialize in textual order, so moving
     * it below would leave it null when the constructor calls put.
     */
    private final static Map valueMap = new HashMap();
    public final static String _EXACT = DatatypeConverterImpl.installHook ("exact");
    public final static NameConstraintType EXACT = new NameConstraintType(_EXACT);
    public final static String _CONTAINS = DatatypeConverterImpl.installHook ("contains");
    public final static NameConstraintType CONTAINS = new NameConstraintType(_CONTAINS);
    private final String lexicalValue;
    private final String value;

    /**
     *
     *       Creates a new instance of this type.
     *       
     */
    protected NameConstraintType(String v) {
    value = v;
    lexicalValue = v;
    valueMap.put(v, this);
    }

    /**
     *
     *       Returns the value of this object as a string.
     *       
     */
    public String toString() {
    return lexicalValue;
    }

    /**
     *
     *       Returns the value of this object.
     *       
     */
    public String getValue() {
    return value;
    }

    public final int hashCode() {
    return super.hashCode();
    }

    public final boolean equals(Object instance) {
    return super.equals(instance);
    }

    public static NameConstraintType fromValue(String v) {
        NameConstraintType o = (NameConstraintType)valueMap.get(v);
        // Any string not registered by a constructor, such as a misspelled constraint, raises
        // IllegalArgumentException with no message.
        if( o==null ) {
            throw new IllegalArgumentException();
        }
        return o;
    }

    public static NameConstraintType fromString(String v) {
    return fromValue(v);
    }

}
