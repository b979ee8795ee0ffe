/*
 * Binds an envelope XML element to Java objects in both directions: a query, an optional
 * queryScope, then lists of itemDescription and serviceDescription children. Serialization writes
 * those children in that fixed order through an XMLSerializer, and the inner Unmarshaller reads
 * the same order back as a numbered state machine that fills the outer instance's fields. Parsing
 * each child is handed to its own Impl class, which is created by name and returns control to a
 * given state when its element closes. Class objects and the validation grammar are looked up
 * lazily and cached in static fields shared by all instances.
 */
package gov.rallaren.dsd.rdmf.elements.xml.impl;

import com.sun.msv.grammar.Grammar;
import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.msv.verifier.regexp.REDocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;
import com.sun.xml.bind.validator.SchemaDeserializer;

import gov.rallaren.dsd.rdmf.elements.xml.EnvelopeTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.QueryScopeTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.QueryTypeGenerated;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

/**
 * <p>Implementation of <code>EnvelopeTypeGenerated</code>.</p>
 */
public class EnvelopeTypeGeneratedImpl implements EnvelopeTypeGenerated, JAXBObject,UnmarshallableObject,XMLSerializable,ValidatableObject
{

	/**
	 * Both list fields are set to empty ListImpl wrappers in the constructor and are never
	 * reassigned, so they are not null; callers change them through the getters because there are
	 * no list setters.
	 */
	protected ListImpl _ItemDescription;
	protected QueryTypeGenerated _Query;
	protected QueryScopeTypeGenerated _QueryScope;
	protected ListImpl _ServiceDescription;


	private final static Class PRIMARY_INTERFACE_CLASS(){ return ((envelopeTypeGeneratedClass == null)?(envelopeTypeGeneratedClass = EnvelopeTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.EnvelopeTypeGenerated")):envelopeTypeGeneratedClass); }
	/**
	 * Resolved while the class initializes; if the named class is missing, classForName turns that
	 * into NoClassDefFoundError and class loading fails.
	 */
	public final static Class version = ((EnvelopeTypeGeneratedImpl.jaxbVersionClass == null)?(EnvelopeTypeGeneratedImpl.jaxbVersionClass = EnvelopeTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.JAXBVersion")):EnvelopeTypeGeneratedImpl.jaxbVersionClass);


	public EnvelopeTypeGeneratedImpl() {
		// Lists start empty, so an envelope built in code serializes no itemDescription or
		// serviceDescription elements until items are added.
		_ItemDescription = new ListImpl(new ArrayList());_ServiceDescription = new ListImpl(new ArrayList());    }


	/**
	 * <p>Get the value of the itemDescription property.</p>
	 * 
	 */
	public List getItemDescription(){
		// Returns the live list, not a copy, so additions by the caller are what serializeBody
		// later writes.
		return this._ItemDescription;
	}

	/**
	 * <p>Get the value of the query property.</p>
	 * 
	 */
	public QueryTypeGenerated getQuery(){
		return this._Query;
	}

	/**
	 * <p>Set the value of the query property.</p>
	 * 
	 */
	public void setQuery(QueryTypeGenerated value){
		this._Query = value;
	}

	/**
	 * <p>Get the value of the queryScope property.</p>
	 * 
	 */
	public QueryScopeTypeGenerated getQueryScope(){
		return this._QueryScope;
	}

	/**
	 * <p>Set the value of the queryScope property.</p>
	 * 
	 */
	public void setQueryScope(QueryScopeTypeGenerated value){
		this._QueryScope = value;
	}

	/**
	 * <p>Get the value of the serviceDescription property.</p>
	 * 
	 */
	public List getServiceDescription(){
		return this._ServiceDescription;
	}

	public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context){
		// Each call returns a new handler bound to this instance, so unmarshalled content is
		// written into this object.
		return new EnvelopeTypeGeneratedImpl.Unmarshaller(context);
	}

	public void serializeBody(XMLSerializer context)
		throws SAXException
	{
		// idx and len walk the itemDescription list, and idx2 and len2 walk the serviceDescription
		// list; both sizes are taken once, before anything is written.
		int idx = 0;
		int len = _ItemDescription.size();
		int idx2 = 0;
		int len2 = _ServiceDescription.size();
		// The query element is written every time, whatever _Query holds, while queryScope below
		// is written only when set; this order matches what the Unmarshaller expects to read.
		context.startElement("", "query");
		// For each child the serializer needs the steps in this order: namespace URIs, end of
		// declarations, attributes, end of attributes, then body, then endElement.
		context.childAsURIs(((JAXBObject) _Query), "Query");
		context.endNamespaceDecls();
		context.childAsAttributes(((JAXBObject) _Query), "Query");
		context.endAttributes();
		context.childAsBody(((JAXBObject) _Query), "Query");
		context.endElement();
		if (_QueryScope!= null) {
			context.startElement("", "queryScope");
			context.childAsURIs(((JAXBObject) _QueryScope), "QueryScope");
			context.endNamespaceDecls();
			context.childAsAttributes(((JAXBObject) _QueryScope), "QueryScope");
			context.endAttributes();
			context.childAsBody(((JAXBObject) _QueryScope), "QueryScope");
			context.endElement();
		}
		while (idx != len) {
			context.startElement("", "itemDescription");
			// idx_0 and idx_1 are throwaway copies so the same item is read for its URIs and
			// attributes; only the body call advances idx. With two items, indexes 0 and 1 are
			// each written once.
			int idx_0 = idx;
			context.childAsURIs(((JAXBObject) _ItemDescription.get(idx_0 ++)), "ItemDescription");
			context.endNamespaceDecls();
			int idx_1 = idx;
			context.childAsAttributes(((JAXBObject) _ItemDescription.get(idx_1 ++)), "ItemDescription");
			context.endAttributes();
			context.childAsBody(((JAXBObject) _ItemDescription.get(idx ++)), "ItemDescription");
			context.endElement();
		}
		while (idx2 != len2) {
			context.startElement("", "serviceDescription");
			// Same copy-and-advance pattern as the itemDescription loop, using idx2.
			int idx2_0 = idx2;
			context.childAsURIs(((JAXBObject) _ServiceDescription.get(idx2_0 ++)), "ServiceDescription");
			context.endNamespaceDecls();
			int idx2_1 = idx2;
			context.childAsAttributes(((JAXBObject) _ServiceDescription.get(idx2_1 ++)), "ServiceDescription");
			context.endAttributes();
			context.childAsBody(((JAXBObject) _ServiceDescription.get(idx2 ++)), "ServiceDescription");
			context.endElement();
		}
	}

	public void serializeAttributes(XMLSerializer context)
		throws SAXException
	{
		// The loops only count through the lists and write nothing, so the envelope adds no
		// attributes of its own.
		int idx = 0;
		int len = _ItemDescription.size();
		int idx2 = 0;
		int len2 = _ServiceDescription.size();
		while (idx != len) {
			idx += 1;
		}
		while (idx2 != len2) {
			idx2 += 1;
		}
	}

	public void serializeURIs(XMLSerializer context)
		throws SAXException
	{
		// As in serializeAttributes, nothing is written here, so the envelope declares no
		// namespace URIs of its own.
		int idx = 0;
		int len = _ItemDescription.size();
		int idx2 = 0;
		int len2 = _ServiceDescription.size();
		while (idx != len) {
			idx += 1;
		}
		while (idx2 != len2) {
			idx2 += 1;
		}
	}

	/**
	 * <p>Returns a object that represents the primary interface that this element or type is bound.</p>
	 * 
	 */
	public Class getPrimaryInterface(){
		return (EnvelopeTypeGenerated.class);
	}

	/**
	 * <p>Returns a validator object that represents the content model of this element or type.</p>
	 * 
	 */
	public DocumentDeclaration createRawValidator(){
		// The grammar is built once and kept in the static field, but each call wraps it in a new
		// REDocumentDeclaration.
		if (EnvelopeTypeGeneratedImpl.schemaFragment == null) {
			EnvelopeTypeGeneratedImpl.schemaFragment = SchemaDeserializer.deserialize((""));
		}
		return new REDocumentDeclaration(EnvelopeTypeGeneratedImpl.schemaFragment);
	}

	private static Grammar schemaFragment;

	/**
	 * Turns the checked ClassNotFoundException into an error, so static initializers and the lazy
	 * lookups need no throws clause.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

	/**
	 * State-machine driven unmarshaller for the envelope content:
	 * query, optional queryScope, itemDescription and serviceDescription lists.
	 */
	public class Unmarshaller
		extends AbstractUnmarshallingEventHandlerImpl
	{

		public Unmarshaller(UnmarshallingContext context) {
			super(context, "-------------");
		}

		/**
		 * Lets a handler resume at a given state instead of the constructor's starting state.
		 */
		protected Unmarshaller(UnmarshallingContext context, int startState) {
			this(context);
			state = startState;
		}

		public java.lang.Object owner() {
			// Returns the enclosing envelope, the object this handler fills in.
			return EnvelopeTypeGeneratedImpl.this;
		}

		public void enterElement(String ___uri, String ___local, String ___qname, Attributes __atts)
			throws SAXException
		{
			int attIdx;
			outer:
			while (true) {
				// States run 0 to 12: 0 to 2 read query, 3 to 5 the optional queryScope, 6 to 9
				// one or more itemDescription, 10 to 12 zero or more serviceDescription. A break
				// leaves the loop and passes the event to the superclass.
				switch (state) {
					case  0 :
						// The == tests compare references, so they match only when the context
						// passes the same String instances as these literals, such as interned
						// names.
						if ((("query" == ___local)&&("" == ___uri))) {
							context.pushAttributes(__atts, false);
							state = 1;
							return ;
						}
						else {
							break outer;
						}
					case  1 :
						if ((("id" == ___local)&&("" == ___uri))) {
							// The query's own content is read by a QueryTypeGeneratedImpl child,
							// which hands control back here in state 2 when it ends.
							EnvelopeTypeGeneratedImpl.this._Query = ((QueryTypeGeneratedImpl) spawnChildFromEnterElement((((queryTypeGeneratedImplClass == null)?(queryTypeGeneratedImplClass = EnvelopeTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.QueryTypeGeneratedImpl")):queryTypeGeneratedImplClass)), 2, ___uri, ___local, ___qname, __atts));
							return ;
						}
						else {
							break outer;
						}
					case  3 :
						if ((("queryScope" == ___local)&&("" == ___uri))) {
							context.pushAttributes(__atts, false);
							state = 4;
							return ;
						}
						// queryScope is optional: with any other element, move to state 6 and test
						// the same event again.
						state = 6;
						continue outer;
					case  4 :
						if ((("attribute" == ___local)&&("" == ___uri))) {
							EnvelopeTypeGeneratedImpl.this._QueryScope = ((QueryScopeTypeGeneratedImpl) spawnChildFromEnterElement((((queryScopeTypeGeneratedImplClass == null)?(queryScopeTypeGeneratedImplClass = EnvelopeTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.QueryScopeTypeGeneratedImpl")):queryScopeTypeGeneratedImplClass)), 5, ___uri, ___local, ___qname, __atts));
							return ;
						}
						else {
							break outer;
						}
					case  6 :
						// State 6 has no fallback, so an itemDescription must follow query or
						// queryScope; anything else goes to the superclass.
						if ((("itemDescription" == ___local)&&("" == ___uri))) {
							context.pushAttributes(__atts, false);
							state = 7;
							return ;
						}
						else {
							break outer;
						}
					case  7 :
						// An itemDescription child starts from its type attribute. Consuming it
						// fires enterAttribute, which in state 7 creates the child, and the
						// element event is then passed to that new handler.
						attIdx = context.getAttribute("", "type");
						if (attIdx >= 0) {
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().enterElement(___uri, ___local, ___qname, __atts);
							return ;
						} else {
							break outer;
						}
					case  9 :
						if ((("itemDescription" == ___local)&&("" == ___uri))) {
							context.pushAttributes(__atts, false);
							state = 7;
							return ;
						}
						if ((("serviceDescription" == ___local)&&("" == ___uri))) {
							context.pushAttributes(__atts, false);
							state = 10;
							return ;
						}
						// With neither list element present, go to state 12, which hands the event
						// to the parent.
						state = 12;
						continue outer;
					case  10 :
						if ((("protocol" == ___local)&&("" == ___uri))) {
							// Each serviceDescription read adds one
							// ServiceDescriptionTypeGeneratedImpl to the list and returns to state
							// 11 when it ends.
							EnvelopeTypeGeneratedImpl.this._ServiceDescription.add(((ServiceDescriptionTypeGeneratedImpl) spawnChildFromEnterElement((((serviceDescriptionTypeGeneratedImplClass == null)?(serviceDescriptionTypeGeneratedImplClass = EnvelopeTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.ServiceDescriptionTypeGeneratedImpl")):serviceDescriptionTypeGeneratedImplClass)), 11, ___uri, ___local, ___qname, __atts)));
							return ;
						}
						else {
							break outer;
						}
					case  12 :
						if ((("serviceDescription" == ___local)&&("" == ___uri))) {
							context.pushAttributes(__atts, false);
							state = 10;
							return ;
						}
						// Any element other than another serviceDescription ends the envelope, and
						// the same event goes back to the parent handler.
						revertToParentFromEnterElement(___uri, ___local, ___qname, __atts);
						return ;
					default:
					    break outer;
				}
			}
			super.enterElement(___uri, ___local, ___qname, __atts);
		}

		public void leaveElement(String ___uri, String ___local, String ___qname)
			throws SAXException
		{
			int attIdx;
			outer:
			while (true) {
				switch (state) {
					case  2 :
						if ((("query" == ___local)&&("" == ___uri))) {
							// Pops the attributes pushed when query opened, keeping the attribute
							// stack balanced.
							context.popAttributes();
							state = 3;
							return ;
						}
						else {
							break outer;
						}
					case  3 :
						// Closing an element in state 3 means queryScope was left out, so move to
						// state 6 and test again.
						state = 6;
						continue outer;
					case  5 :
						if ((("queryScope" == ___local)&&("" == ___uri))) {
							context.popAttributes();
							state = 6;
							return ;
						}
						else {
							break outer;
						}
					case  7 :
						attIdx = context.getAttribute("", "type");
						if (attIdx >= 0) {
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().leaveElement(___uri, ___local, ___qname);
							return ;
						} else {
							break outer;
						}
					case  8 :
						if ((("itemDescription" == ___local)&&("" == ___uri))) {
							context.popAttributes();
							state = 9;
							return ;
						}
						else {
							break outer;
						}
					case  9 :
						state = 12;
						// Closing an element in state 9 means the item list is done, so move to
						// state 12 and test again.
						continue outer;
					case  11 :
						if ((("serviceDescription" == ___local)&&("" == ___uri))) {
							context.popAttributes();
							state = 12;
							return ;
						}
						else {
							break outer;
						}
					case  12 :
						// A closing tag in state 12 is the envelope's own end, so control goes
						// back to the parent.
						revertToParentFromLeaveElement(___uri, ___local, ___qname);
						return ;
					default:
					    break outer;
				}
			}
			super.leaveElement(___uri, ___local, ___qname);
		}

		public void enterAttribute(String ___uri, String ___local, String ___qname)
			throws SAXException
		{
			outer:
			while (true) {
				switch (state) {
					case  3 :
						state = 6;
						continue outer;
					case  7 :
						if ((("type" == ___local)&&("" == ___uri))) {
							// Reached through consumeAttribute in state 7; the new child takes the
							// type attribute and returns in state 8, where the closing
							// itemDescription pops the attributes.
							EnvelopeTypeGeneratedImpl.this._ItemDescription.add(((ItemDescriptionTypeGeneratedImpl) spawnChildFromEnterAttribute((((itemDescriptionTypeGeneratedImplClass == null)?(itemDescriptionTypeGeneratedImplClass = EnvelopeTypeGeneratedImpl.classForName("gov.rallaren.dsd.rdmf.elements.xml.impl.ItemDescriptionTypeGeneratedImpl")):itemDescriptionTypeGeneratedImplClass)), 8, ___uri, ___local, ___qname)));
							return ;
						}
						else {
							break outer;
						}
					case  9 :
						state = 12;
						continue outer;
					case  12 :
						revertToParentFromEnterAttribute(___uri, ___local, ___qname);
						return ;
					default:
					    break outer;
				}
			}
			super.enterAttribute(___uri, ___local, ___qname);
		}

		public void leaveAttribute(String ___uri, String ___local, String ___qname)
			throws SAXException
		{
			int attIdx;
			outer:
			while (true) {
				switch (state) {
					case  3 :
						state = 6;
						continue outer;
					case  7 :
						attIdx = context.getAttribute("", "type");
						if (attIdx >= 0) {
							context.consumeAttribute(attIdx);
							context.getCurrentHandler().leaveAttribute(___uri, ___local, ___qname);
							return ;
						} else {
							break outer;
						}
					case  9 :
						state = 12;
						continue outer;
					case  12 :
						revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
						return ;
					default:
					    break outer;
				}
			}
			super.leaveAttribute(___uri, ___local, ___qname);
		}

		public void handleText(String value)
			throws SAXException
		{
			try {
				int attIdx;
				outer:
				while (true) {
					switch (state) {
						case  3 :
							state = 6;
							continue outer;
						case  7 :
							// Text in state 7 goes to the item child only if a type attribute is
							// still pending; without one it is dropped.
							attIdx = context.getAttribute("", "type");
							if (attIdx >= 0) {
								context.consumeAttribute(attIdx);
								context.getCurrentHandler().text(value);
								return ;
							} else {
								return ;
							}
						case  9 :
							state = 12;
							continue outer;
						case  12 :
							revertToParentFromText(value);
							return ;
						default:
						    // Text in any other state is ignored, so whitespace between elements
						    // does not fail the parse.
						    return ;
						}
				}
			} catch (java.lang.RuntimeException e) {
				// A RuntimeException raised while handling text goes to
				// handleUnexpectedTextException instead of out of this method.
				handleUnexpectedTextException(value, e);
			}
		}

	}

	/**
	 * Each stays null until its first lookup and then keeps the resolved Class, so every name is
	 * resolved once per class loader.
	 */
	static java.lang.Class jaxbVersionClass;
	static java.lang.Class envelopeTypeGeneratedClass;
	static java.lang.Class queryScopeTypeGeneratedImplClass;
	static java.lang.Class serviceDescriptionTypeGeneratedImplClass;
	static java.lang.Class queryTypeGeneratedImplClass;
	static java.lang.Class itemDescriptionTypeGeneratedImplClass;

}
