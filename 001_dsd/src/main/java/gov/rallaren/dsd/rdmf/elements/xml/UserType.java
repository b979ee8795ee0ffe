/*
 * Holds a fixed set of user identity kinds, and each constant registers itself under its lexical
 * string so that fromValue can map text back to the shared instance.
 */
package gov.rallaren.dsd.rdmf.elements.xml;

import com.sun.xml.bind.DatatypeConverterImpl;

import java.util.HashMap;
import java.util.Map;

/**
 * Enumeration of user identity kinds.
 * 	
 */
public class UserType {
    /**
     * This map must stay declared above the constants, because static initializers run in order
     * and the constructor writes to this map.
     */
    private final static Map valueMap = new HashMap();
    public final static String _USER_NAME = DatatypeConverterImpl.installHook("userName");
    public final static UserType USER_NAME = new UserType(_USER_NAME);
    public final static String _X_509 = DatatypeConverterImpl.installHook("x509");
    public final static UserType X_509 = new UserType(_X_509);
    private final String lexicalValue;
    private final String value;

    protected UserType(String value) {
        this.value = value;
        lexicalValue = value;
        valueMap.put(lexicalValue, this);
    }

    public String toString() {
        return lexicalValue;
    }

    public String getValue() {
        return value;
    }

    public final int hashCode() {
        return super.hashCode();
    }

    /**
     * Compares by identity and is final, so subclasses cannot change it. fromValue returns the
     * registered instances, so lookups compare equal by reference.
     */
    public final boolean equals(Object o) {
        return super.equals(o);
    }

    public static UserType fromValue(String value) {
        UserType t = ((UserType) valueMap.get(value));
        // Unknown or differently cased text, such as X509 instead of x509, is rejected here.
        if (t == null) {
            throw new IllegalArgumentException();
        }
        return t;
    }

    public static UserType fromString(String value) {
        return fromValue(value);
    }

}
