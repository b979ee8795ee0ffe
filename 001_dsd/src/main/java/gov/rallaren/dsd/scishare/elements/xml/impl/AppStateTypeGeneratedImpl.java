/*
 * Maps an application-state XML element to four lists of child objects (search, transfer, upload
 * and queryIn results) and back again. serializeBody writes each list item inside its own wrapper
 * element, in the fixed order search, transfer, upload, queryIn. The inner Unmarshaller is a state
 * machine, driven by enter/leave/text callbacks, that reads the wrappers in that same order and
 * appends each child it spawns to the matching list. The four lists are the state both directions
 * share, and the getters hand out those same live list objects. createRawValidator builds a
 * validator from a grammar that is cached once for the whole class.
 */
package gov.rallaren.dsd.scishare.elements.xml.impl;

import com.sun.msv.verifier.DocumentDeclaration;
import com.sun.xml.bind.JAXBObject;
import com.sun.xml.bind.util.ListImpl;

import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.AbstractUnmarshallingEventHandlerImpl;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingContext;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.UnmarshallingEventHandler;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.ValidatableObject;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializable;
import gov.rallaren.dsd.rdmf.elements.xml.impl.runtime.XMLSerializer;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;

public class AppStateTypeGeneratedImpl implements
        gov.rallaren.dsd.scishare.elements.xml.AppStateTypeGenerated, JAXBObject,
        UnmarshallableObject, XMLSerializable, ValidatableObject { 
    
    /**
     * Holds one QueryResultGeneratedImpl per search wrapper; the unmarshaller appends here and
     * serializeBody reads from here, so order in the list is document order.
     */
    protected ListImpl _Search = new ListImpl(new java.util.ArrayList());
    /**
     * Holds one TransferResultGeneratedImpl per transfer wrapper, filled while the unmarshaller is
     * in state 4.
     */
    protected ListImpl _Transfer = new ListImpl(new java.util.ArrayList());
    /**
     * Holds one QueryInResultGeneratedImpl per queryIn wrapper, whether that wrapper began with a
     * name or an ipAddress child.
     */
    protected ListImpl _QueryIn = new ListImpl(new java.util.ArrayList());
    /**
     * Holds one UploadResultGeneratedImpl per upload wrapper, filled while the unmarshaller is in
     * state 7.
     */
    protected ListImpl _Upload = new ListImpl(new java.util.ArrayList());
    public final static java.lang.Class version = (gov.rallaren.dsd.scishare.elements.xml.impl.JAXBVersion.class);
    /**
     * Static, so one parsed grammar is shared by every instance once createRawValidator has set
     * it.
     */
    private static com.sun.msv.grammar.Grammar schemaFragment;
    private static final java.lang.Class PRIMARY_INTERFACE_CLASS() {
        return gov.rallaren.dsd.scishare.elements.xml.AppStateTypeGenerated.class;
    }
    
    /**
     * Returns the backing list itself, so items a caller adds or removes here are what
     * serializeBody later writes.
     */
    public java.util.List getSearch() {
        return _Search;
    }
    
    public java.util.List getTransfer() {
        return _Transfer;
    }
    
    public java.util.List getQueryIn() {
        return _QueryIn;
    }
    
    public java.util.List getUpload() {
        return _Upload;
    }
    
    /**
     * Each call returns a fresh handler bound to this instance, so parsed children land in this
     * object's lists.
     */
    public UnmarshallingEventHandler createUnmarshaller(UnmarshallingContext context) {
        return new AppStateTypeGeneratedImpl.Unmarshaller(context);
    }
    
    public void serializeBody(XMLSerializer context)
            throws SAXException {
        // Each list keeps its own index and length pair, taken before any output is written.
        int idx_4 = 0;
        int len_4 = _Search.size();
        int idx_1 = 0;
        int len_1 = _Transfer.size();
        int idx_0 = 0;
        int len_0 = _QueryIn.size();
        int idx_2 = 0;
        int len_2 = _Upload.size();
        // Writes one search wrapper per list item; an empty list writes no search element at all,
        // which the unmarshaller accepts because it skips past absent groups.
        while (idx_4 != len_4) {
            context.startElement("", "search");
            // The item is read three times, for namespace URIs, attributes and body, and only the
            // last read advances idx_4; the copies idx_7 and idx_8 let the first two reads reach
            // the same item without moving the loop index.
            int idx_7 = idx_4;
            context.childAsURIs(((JAXBObject) _Search.get(idx_7++)), "Search");
            context.endNamespaceDecls();
            int idx_8 = idx_4;
            context.childAsAttributes(((JAXBObject) _Search.get(idx_8++)), "Search");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _Search.get(idx_4++)), "Search");
            context.endElement();
        }
        while (idx_1 != len_1) {
            context.startElement("", "transfer");
            int idx_5 = idx_1;
            context.childAsURIs(((JAXBObject) _Transfer.get(idx_5++)), "Transfer");
            context.endNamespaceDecls();
            int idx_6 = idx_1;
            context.childAsAttributes(((JAXBObject) _Transfer.get(idx_6++)), "Transfer");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _Transfer.get(idx_1++)), "Transfer");
            context.endElement();
        }
        // Upload is written before queryIn, matching the order the unmarshaller expects (states 6,
        // then 9, then 12); swapping these loops would produce output that this handler cannot
        // read back.
        while (idx_2 != len_2) {
            context.startElement("", "upload");
            int idx_9 = idx_2;
            context.childAsURIs(((JAXBObject) _Upload.get(idx_9++)), "Upload");
            context.endNamespaceDecls();
            int idx_10 = idx_2;
            context.childAsAttributes(((JAXBObject) _Upload.get(idx_10++)), "Upload");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _Upload.get(idx_2++)), "Upload");
            context.endElement();
        }
        while (idx_0 != len_0) {
            context.startElement("", "queryIn");
            int idx_11 = idx_0;
            context.childAsURIs(((JAXBObject) _QueryIn.get(idx_11++)), "QueryIn");
            context.endNamespaceDecls();
            int idx_12 = idx_0;
            context.childAsAttributes(((JAXBObject) _QueryIn.get(idx_12++)), "QueryIn");
            context.endAttributes();
            context.childAsBody(((JAXBObject) _QueryIn.get(idx_0++)), "QueryIn");
            context.endElement();
        }
    }
    
    public void serializeAttributes(XMLSerializer context)
            throws SAXException {
        int idx_4 = 0;
        int len_4 = _Search.size();
        int idx_1 = 0;
        int len_1 = _Transfer.size();
        int idx_0 = 0;
        int len_0 = _QueryIn.size();
        int idx_2 = 0;
        int len_2 = _Upload.size();
    }
    
    public void serializeURIs(XMLSerializer context)
            throws SAXException {
        int idx_4 = 0;
        int len_4 = _Search.size();
        int idx_1 = 0;
        int len_1 = _Transfer.size();
        int idx_0 = 0;
        int len_0 = _QueryIn.size();
        int idx_2 = 0;
        int len_2 = _Upload.size();
    }
    
    public Class getPrimaryInterface() {
        return PRIMARY_INTERFACE_CLASS();
    }
    
    public DocumentDeclaration createRawValidator() {
        // On the first call the grammar is deserialized and stored in the static field; later
        // calls reuse it and only wrap it in a new document declaration.
        if (schemaFragment == null) {
            schemaFragment = com.sun.xml.bind.validator.SchemaDeserializer.deserialize("");
        }
        return new com.sun.msv.verifier.regexp.REDocumentDeclaration(schemaFragment);
    }
    
    /**
     * States run 0 to 12 in four groups of three: the entry state of a group, the state inside the
     * wrapper, and the state after a child returns. The entry states are 0/3 for search, 6 for
     * transfer, 9 for upload and 12 for queryIn. For example,
     * <search><query/></search><queryIn><name/></queryIn> goes 0 to 1, spawns a child that returns
     * in 2, closes to 3, skips through 6 to 9, enters queryIn into 10, spawns a child that returns
     * in 11, closes to 12, and the parent's closing tag then hands control back.
     */
    public class Unmarshaller
            extends AbstractUnmarshallingEventHandlerImpl {
        
        public Unmarshaller(UnmarshallingContext context) {
            super(context, "-------------");
        }
        
        /**
         * Lets a handler resume mid-sequence; the state is set after this(context) so the start
         * value is the one that remains.
         */
        protected Unmarshaller(UnmarshallingContext context, int startState) {
            this(context);
            state = startState;
        }
        
        public Object owner() {
            return AppStateTypeGeneratedImpl.this;
        }
        
        public void enterElement(
                String ___uri,
                String ___local,
                String ___qname,
                Attributes attrs)
                throws SAXException {
            // Names are compared with ==, which relies on the caller passing interned strings that
            // are the same instances as these literals.
            WHILE_LOOP: while (true) {
                switch (state) {
                    default:
                        break WHILE_LOOP;
                    case 0:
                        // A missing search group is not an error: any other element moves state 0
                        // to 3 and the loop re-examines the same element there.
                        if (("search" == ___local) && ("" == ___uri)) {
                            // Attributes pushed on entering a wrapper are popped in leaveElement
                            // when the wrapper closes, so each push needs a matching close tag.
                            context.pushAttributes(attrs, false);
                            state = 1;
                            return ;
                        } else {
                            state = 3;
                            continue WHILE_LOOP;
                        }
                    case 1:
                        if (("query" == ___local) && ("" == ___uri)) {
                            // The argument 2 is the state resumed after the child finishes, where
                            // leaveElement waits for the closing search tag, so each search
                            // wrapper holds exactly one query child.
                            _Search.add(((QueryResultGeneratedImpl) spawnChildFromEnterElement(QueryResultGeneratedImpl.class, 2, ___uri, ___local, ___qname, attrs)));
                            return ;
                        }
                        break;
                    // State 3 accepts another search, allowing repeated search wrappers, or starts
                    // the transfer group. Anything else falls through to state 6.
                    case 3:
                        if (("search" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(attrs, false);
                            state = 1;
                            return ;
                        } else {
                            if (("transfer" == ___local) && ("" == ___uri)) {
                                context.pushAttributes(attrs, false);
                                state = 4;
                                return ;
                            }
                        }
                        state = 6;
                        continue WHILE_LOOP;
                    case 4:
                        // A transfer wrapper's child is recognised by its first element, fileName,
                        // and the child then returns in state 5.
                        if (("fileName" == ___local) && ("" == ___uri)) {
                            _Transfer.add(((TransferResultGeneratedImpl) spawnChildFromEnterElement(TransferResultGeneratedImpl.class, 5, ___uri, ___local, ___qname, attrs)));
                            return ;
                        }
                        break;
                    case 6:
                        if (("transfer" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(attrs, false);
                            state = 4;
                            return ;
                        } else {
                            if (("upload" == ___local) && ("" == ___uri)) {
                                context.pushAttributes(attrs, false);
                                state = 7;
                                return ;
                            }
                        }
                        state = 9;
                        continue WHILE_LOOP;
                    case 7:
                        // Upload children also start with fileName, but they are told apart from
                        // transfer children by the wrapper state (7 rather than 4).
                        if (("fileName" == ___local) && ("" == ___uri)) {
                            _Upload.add(((UploadResultGeneratedImpl) spawnChildFromEnterElement(UploadResultGeneratedImpl.class, 8, ___uri, ___local, ___qname, attrs)));
                            return ;
                        }
                        break;
                    case 9:
                        if (("upload" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(attrs, false);
                            state = 7;
                            return ;
                        } else {
                            if (("queryIn" == ___local) && ("" == ___uri)) {
                                context.pushAttributes(attrs, false);
                                state = 10;
                                return ;
                            }
                        }
                        state = 12;
                        continue WHILE_LOOP;
                    case 10:
                        // Either name or ipAddress may open a queryIn child; both branches spawn
                        // the same type and resume in state 11.
                        if (("name" == ___local) && ("" == ___uri)) {
                            _QueryIn.add(((QueryInResultGeneratedImpl) spawnChildFromEnterElement(QueryInResultGeneratedImpl.class, 11, ___uri, ___local, ___qname, attrs)));
                            return ;
                        } else {
                            if (("ipAddress" == ___local) && ("" == ___uri)) {
                                _QueryIn.add(((QueryInResultGeneratedImpl) spawnChildFromEnterElement(QueryInResultGeneratedImpl.class, 11, ___uri, ___local, ___qname, attrs)));
                                return ;
                            }
                        }
                        break;
                    case 12:
                        if (("queryIn" == ___local) && ("" == ___uri)) {
                            context.pushAttributes(attrs, false);
                            state = 10;
                            return ;
                        }
                        // In state 12 every group is finished, so any other element belongs to the
                        // parent and is handed back to it.
                        revertToParentFromEnterElement(___uri, ___local, ___qname, attrs);
                        return ;
                }
                // no transition matched in this state
                break WHILE_LOOP;
            }
            // Reached when the current state has no transition for this element; the superclass
            // decides how to report it.
            super.enterElement(___uri, ___local, ___qname, attrs);
        }
        
        public void leaveElement(String ___uri, String ___local, String ___qname)
                throws SAXException {
            WHILE_LOOP: while (true) {
                switch (state) {
                    default:
                        break WHILE_LOOP;
                    // A close tag in an entry state means the remaining groups are absent, so the
                    // loop walks 0, 3, 6, 9 to 12 and then reverts to the parent.
                    case 0:
                        state = 3;
                        continue WHILE_LOOP;
                    // Only the matching wrapper's close tag is accepted after its child returns;
                    // the popAttributes here balances the push made when the wrapper opened.
                    case 2:
                        if (("search" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 3;
                            return ;
                        }
                        break;
                    case 3:
                        state = 6;
                        continue WHILE_LOOP;
                    case 5:
                        if (("transfer" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 6;
                            return ;
                        }
                        break;
                    case 6:
                        state = 9;
                        continue WHILE_LOOP;
                    case 8:
                        if (("upload" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 9;
                            return ;
                        }
                        break;
                    case 9:
                        state = 12;
                        continue WHILE_LOOP;
                    case 11:
                        if (("queryIn" == ___local) && ("" == ___uri)) {
                            context.popAttributes();
                            state = 12;
                            return ;
                        }
                        break;
                    case 12:
                        revertToParentFromLeaveElement(___uri, ___local, ___qname);
                        return ;
                }
                // no transition matched in this state
                break WHILE_LOOP;
            }
            super.leaveElement(___uri, ___local, ___qname);
        }
        
        public void enterAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            // This element has no attributes of its own: entry states skip forward to 12 and pass
            // the attribute to the parent, while inner states fall to the superclass.
            WHILE_LOOP: while (true) {
                switch (state) {
                    default:
                        break WHILE_LOOP;
                    case 0:
                        state = 3;
                        continue WHILE_LOOP;
                    case 3:
                        state = 6;
                        continue WHILE_LOOP;
                    case 6:
                        state = 9;
                        continue WHILE_LOOP;
                    case 9:
                        state = 12;
                        continue WHILE_LOOP;
                    case 12:
                        revertToParentFromEnterAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
            super.enterAttribute(___uri, ___local, ___qname);
        }
        
        public void leaveAttribute(String ___uri, String ___local, String ___qname)
                throws SAXException {
            // Follows the same skip-to-12-then-revert path as enterAttribute, so attribute events
            // stay paired across the handover.
            WHILE_LOOP: while (true) {
                switch (state) {
                    default:
                        break WHILE_LOOP;
                    case 0:
                        state = 3;
                        continue WHILE_LOOP;
                    case 3:
                        state = 6;
                        continue WHILE_LOOP;
                    case 6:
                        state = 9;
                        continue WHILE_LOOP;
                    case 9:
                        state = 12;
                        continue WHILE_LOOP;
                    case 12:
                        revertToParentFromLeaveAttribute(___uri, ___local, ___qname);
                        return ;
                }
            }
            super.leaveAttribute(___uri, ___local, ___qname);
        }
        
        public void handleText(String value)
                throws SAXException {
            // Text is never stored here. It advances through the entry states to the parent, and a
            // RuntimeException raised along the way is passed to handleUnexpectedTextException
            // with the offending text instead of propagating.
            try {
                WHILE_LOOP: while (true) {
                    switch (state) {
                        default:
                            break WHILE_LOOP;
                        case 0:
                            state = 3;
                            continue WHILE_LOOP;
                        case 3:
                            state = 6;
                            continue WHILE_LOOP;
                        case 6:
                            state = 9;
                            continue WHILE_LOOP;
                        case 9:
                            state = 12;
                            continue WHILE_LOOP;
                        case 12:
                            revertToParentFromText(value);
                            return ;
                    }
                }
            } catch (RuntimeException e) {
                handleUnexpectedTextException(value, e);
            }
        }
        
    }
    
}
