package gov.rallaren.dsd.rdmf.elements.xml.impl.runtime;

import javax.xml.namespace.NamespaceContext;

/**
 * extension to JAXP's {@link NamespaceContext} interface.
 * <p>
 * This interface allows applications to pass a custom namespace prefix to URI resolver.
 * 
 */
public interface NamespaceContext2 extends javax.xml.namespace.NamespaceContext {
    /**
     * Handles the specified namespace URI and returns the associated prefix.
     * <p>
     * Unlike normal JAXP's {@link NamespaceContext}, this interface allows applications to pass a "suggestion" of
     * the prefix. When this parameter is null or a prefix other than the empty string, this method behaves exactly
     * like the normal JAXP {@link NamespaceContext}.
     * <p>
     * But when "" (just empty string) is given, therefore it allows you to bind from URIs to prefixes as well as
     * URIs to prefix.
     * <p>
     * The return value by itself should never be null --- if one wants to unbind a URI --- prefix
     * pair, the return value must be associated with another URI.
     * 
     * <p>
     * For example, if a user has already binded the namespace URI {@code nsUri} to the prefix {@code prefix}, the
     * method should return a prefix binded to {@code nsUri}.
     * <dl>
     * <dt>If {@code preferredPrefix} is null</dt>
     * <dd>the method returns {@code prefix}, prefix binded to nsUri.</dl>
     * <dt>If {@code preferredPrefix} is "" (only "")</dt>
     * <dd>the method also returns {@code prefix} (other than ""), because ""
     * can not be not binded.</dl>
     * <dt>If {@code preferredPrefix} is some other string</dt>
     * <dd>return a value other than "". The returned value can be
     * {@code prefix} or whatever contents of <code>preferredPrefix</code>, whichever
     * the implementation MAY choose to return.
     * 
     * <p>
     * In another example, if a user has not already binded {@code nsUri}, the behavior differs.
     * <dl>
     * <dt>If {@code preferredPrefix} is null</dt>
     * <dd>generate some prefix like "nsX" and
     * returns it as a result of this method. </dl>
     * <dt>If {@code preferredPrefix} is "" (only "")</dt>
     * <dd>the method either returns the same preferredPrefix (indicating
     * that the default namespace is to be used for namespace URI binding), or
     * create some non-empty prefix like "nsX" for namespace Uri binding and
     * return it.</dl>
     * <dt>If {@code preferredPrefix} is some other string, like "prefix0"</dt>
     * <dd>return prefix0,
     * or return something like prefix0_1 if prefix0 is already being used,
     * or just otherwise return some other prefix than prefix0. The returned
     * can be prefix0_N where N=0,1,2,3,... if prefix0 has already been taken,
     * or just whatever the implementation chooses to use.
     * 
     * 
     * Therefore, the caller should be prepared the returned prefix might be
     * different from the supplied preferredPrefix.
     * 
     * 
     * @param namespaceUri
     *            The namespace URI to look up.
     * @param preferredPrefix
     *            the string that the caller would prefer to use for the specified namespace. This
     *            method is not required to
     *            declare/bind this prefix, but it may use it to avoid generating
     *            some cryptic prefix. This given string can be null.
     * @param requirePrefix
     *            Set true if
     *            this method MUST return a non-empty prefix.
     * @return The associated prefix.
     */
    String declareNamespace(String namespaceUri, String preferredPrefix, boolean requirePrefix);
}
