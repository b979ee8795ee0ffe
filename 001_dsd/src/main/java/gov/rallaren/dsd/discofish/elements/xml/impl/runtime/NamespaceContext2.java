package gov.rallaren.dsd.discofish.elements.xml.impl.runtime;

import javax.xml.namespace.NamespaceContext;

/**
 * <p>
 * Extended version of {@link NamespaceContext} that provides
 * a method to introduce a new prefix binding.
 * </p>
 * <p>
 * The caller may suggest a prefix; the caller must use the
 * return value as the new prefix.
 * </p>
 */
public interface NamespaceContext2 extends NamespaceContext {
    
    /**
     * Declare a namespace prefix/uri
     * 
     * @param namespaceUri the namespace URI
     * @param namespacePrefix the suggested namespace prefix
     * @param requirePrefix boolean flag as to whether a prefix is required.
     *  
     * @return the namespace prefix to use.
     */
    String declareNamespace(
		String namespaceUri,
		String namespacePrefix,
		boolean requirePrefix);
}
