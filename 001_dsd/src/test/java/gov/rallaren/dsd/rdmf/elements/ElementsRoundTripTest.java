/*
 * Round-trip tests for the element classes. Each test builds elements with small factory helpers,
 * writes them with toStream into a byte array, reads that into a fresh instance with fromStream,
 * writes it again, and compares the two texts before spot-checking a few parsed values. The
 * helpers nest: file embeds a service, query wraps one expression, and user carries an attribute,
 * so a single write exercises several nesting levels. rdmf messages, scishare elements and
 * discofish properties are all covered, and the last test requires malformed input to raise
 * ElementException.
 */
package gov.rallaren.dsd.rdmf.elements;

import gov.rallaren.dsd.discofish.elements.AgentProperties;
import gov.rallaren.dsd.discofish.elements.NodeProperties;
import gov.rallaren.dsd.rdmf.ElementException;
import gov.rallaren.dsd.scishare.elements.FileRequest;
import gov.rallaren.dsd.scishare.elements.QueryInResult;
import gov.rallaren.dsd.scishare.elements.QueryResult;
import gov.rallaren.dsd.scishare.elements.ScishareAppState;
import gov.rallaren.dsd.scishare.elements.ScishareExpression;
import gov.rallaren.dsd.scishare.elements.TransferResult;
import gov.rallaren.dsd.scishare.elements.UploadResult;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.TimeZone;

import junit.framework.TestCase;

/**
 * Each element writes itself with toStream and reads the same content back with fromStream: the
 * text written again after reading equals the first text, and a few values are checked.
 */
public class ElementsRoundTripTest extends TestCase {

    /**
     * Returns exactly the bytes toStream produced, so both sides of each comparison are decoded
     * with the same default charset.
     */
    static byte[] write(Element e) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        e.toStream(out);
        return out.toByteArray();
    }

    static ByteArrayInputStream in(byte[] b) {
        return new ByteArrayInputStream(b);
    }

    /**
     * Every service gets resource "/r" and a "secure" attribute, so nested attribute lists are
     * part of each round trip.
     */
    static ServiceDescription service(String protocol, String address, int port) {
        ServiceDescription sd = new ServiceDescription();
        sd.setProtocol(protocol);
        sd.setAddress(address);
        sd.setPort(port);
        sd.setResource("/r");
        sd.addAttribute(new Attribute("secure", "yes"));
        return sd;
    }

    /**
     * The length attribute uses the long overload of addAttribute, and each file carries one https
     * service on port 10000.
     */
    static ItemDescription file(String name) {
        ItemDescription d = new ItemDescription();
        d.setType(ItemType.FILE);
        d.setName(name);
        d.setDescription("about " + name);
        d.addAttribute("length", 42L);
        d.addServiceDescription(service("https", "127.0.0.1", 10000));
        return d;
    }

    static Query query(String id, String content) {
        Query q = new Query();
        q.setID(id);
        Expression e = new Expression();
        e.setType(ExpressionType.SIMPLE);
        e.setNaturalLanguage(ExpressionNaturalLanguage.ENGLISH);
        e.setContent(content);
        q.addExpression(e);
        return q;
    }

    static UserIdentity user(String name) {
        UserIdentity u = new UserIdentity();
        u.setName(name);
        u.setType(UserType.USER_NAME);
        u.addAttribute(new Attribute("org", "lab"));
        return u;
    }

    /**
     * Two queries plus a user identity; comparing the rewritten text checks every field and the
     * query order at once, and the expression type is then read back directly.
     */
    public void testRdmfElements() throws Exception {
        QueryMsg msg = new QueryMsg();
        msg.addQuery(query("q1", "file.name = a.txt"));
        msg.addQuery(query("q2", "file.length < 100"));
        msg.addUserIdentity(user("alice"));
        byte[] b = write(msg);
        QueryMsg msg2 = new QueryMsg();
        msg2.fromStream(in(b));
        assertEquals(new String(b), new String(write(msg2)));
        Query q = (Query) msg2.queries().next();
        assertEquals(ExpressionType.SIMPLE, ((Expression) q.expressions().next()).getType());

        // Two attributes are added, and getValue("group") must find the second one after reading.
        Item item = new Item();
        item.setResourceName("http://127.0.0.1/dir/a.txt");
        item.setItemDescription(file("a.txt"));
        item.addAttribute(new Attribute("owner", "alice"));
        item.addAttribute(new Attribute("group", "lab"));
        b = write(item);
        Item item2 = new Item();
        item2.fromStream(in(b));
        assertEquals(new String(b), new String(write(item2)));
        assertEquals("http://127.0.0.1/dir/a.txt", item2.getResourceName());
        assertEquals("lab", item2.getValue("group"));
        assertEquals(ItemType.FILE, item2.getItemDescription().getType());
    }

    /**
     * Two envelopes, each with two items and a service on port 12480 or 12481, so the parsed
     * totals must be 2 envelopes and 4 items.
     */
    public void testQueryResponseWithSeveralEnvelopes() throws Exception {
        QueryResponseMsg msg = new QueryResponseMsg();
        for (int i = 0; i < 2; i++) {
            Envelope env = new Envelope();
            env.setQuery(query("q" + i, "file.name = *"));
            env.addItemDescription(file("a" + i + ".txt"));
            env.addItemDescription(file("b" + i + ".txt"));
            env.addServiceDescription(service("https", "127.0.0.1", 12480 + i));
            msg.addEnvelope(env);
        }
        byte[] b = write(msg);
        QueryResponseMsg msg2 = new QueryResponseMsg();
        msg2.fromStream(in(b));
        assertEquals(new String(b), new String(write(msg2)));
        int envelopes = 0, items = 0;
        // The outer loop counts envelopes in its update clause, and the inner loop advances with
        // id.next() in its update clause while counting items.
        for (Iterator it = msg2.envelopes(); it.hasNext(); envelopes++)
            for (Iterator id = ((Envelope) it.next()).itemDescriptions(); id.hasNext(); id.next())
                items++;
        assertEquals(2, envelopes);
        assertEquals(4, items);
    }

    public void testScishareElements() throws Exception {
        // Fixes the instant at 1000000000000 ms in UTC so every timestamp written below is the
        // same value.
        Calendar when = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
        when.setTimeInMillis(1000000000000L);

        // exp is reused by each QueryResult later, so its text is written several times within the
        // app state.
        ScishareExpression exp = new ScishareExpression();
        exp.setName("a.txt", true);
        exp.setDescription("text");
        exp.setModifiedAfter(when);
        exp.setLengthLessThan(100);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        exp.toStream(out);
        ScishareExpression exp2 = new ScishareExpression();
        exp2.fromStream(in(out.toByteArray()));
        ByteArrayOutputStream out2 = new ByteArrayOutputStream();
        exp2.toStream(out2);
        assertEquals(out.toString(), out2.toString());
        assertEquals(100, exp2.getLengthLessThan());

        FileRequest req = new FileRequest();
        // The 30-digit hash exceeds the range of long, so reading it back tests the BigInteger
        // path; this element is checked by field rather than by text.
        req.setFileHash(new BigInteger("123456789012345678901234567890"));
        req.setOffset(10);
        req.setLength(20);
        req.setUserIdentity(user("bob"));
        out = new ByteArrayOutputStream();
        req.toStream(out);
        FileRequest req2 = new FileRequest();
        req2.fromStream(in(out.toByteArray()));
        assertEquals(new BigInteger("123456789012345678901234567890"), req2.getFileHash());
        assertEquals(20, req2.getLength());
        assertEquals("bob", req2.getUserIdentity().getName());

        // Two of each result kind are added; only the second upload is trusted, which is the one
        // checked after reading.
        ScishareAppState state = new ScishareAppState();
        for (int i = 0; i < 2; i++) {
            QueryResult qr = new QueryResult();
            qr.setQueryID(i);
            qr.setExpression(exp);
            qr.addSearchResult("done", file("s" + i + ".txt"));
            qr.addSearchResult("done", file("t" + i + ".txt"));
            state.addQueryResult(qr);
            TransferResult tr = new TransferResult();
            tr.setFileName("f" + i);
            tr.setDestination("/tmp/f" + i);
            tr.setStatus("complete");
            state.addTransferResult(tr);
            UploadResult ur = new UploadResult();
            ur.setFileName("u" + i);
            ur.setState("sent");
            ur.setUserIdentity("CN=carol");
            ur.setIPAddress("127.0.0.1");
            ur.setTimeStamp(when);
            ur.setTrusted(i == 1);
            state.addUploadResult(ur);
            QueryInResult qir = new QueryInResult();
            qir.setName("in" + i);
            qir.setIPAddress("127.0.0.1");
            qir.setTimeStamp(when);
            state.addQueryInResult(qir);
        }
        out = new ByteArrayOutputStream();
        state.toStream(out);
        // Here fromStream's return value is used as the state read back.
        ScishareAppState state2 = new ScishareAppState().fromStream(in(out.toByteArray()));
        out2 = new ByteArrayOutputStream();
        state2.toStream(out2);
        assertEquals(out.toString(), out2.toString());
        Iterator it = state2.getUploadResult();  // a set: its order is not kept
        UploadResult ur = (UploadResult) it.next();
        // Exactly two uploads were added, so if the first one returned is not u1, the next one
        // must be.
        if (!ur.getFileName().equals("u1"))
            ur = (UploadResult) it.next();
        assertTrue(ur.isTrusted());
        assertEquals(when.getTimeInMillis(), ur.getTimeStamp().getTimeInMillis());
    }

    /**
     * One network description and two query-response descriptions; the count confirms that both
     * response descriptions survived.
     */
    public void testDiscofishElements() throws Exception {
        AgentProperties agent = new AgentProperties();
        agent.addNetworkDescription(service("ig", "127.0.0.1", 1973));
        agent.addQueryResponseDescription(service("https", "127.0.0.1", 12480));
        agent.addQueryResponseDescription(service("http", "127.0.0.1", 8080));
        byte[] b = write(agent);
        AgentProperties agent2 = new AgentProperties();
        agent2.fromStream(in(b));
        assertEquals(new String(b), new String(write(agent2)));
        assertEquals(2, agent2.numberOfQueryResponseDescriptions());

        // Two network descriptions differ only by port; a count of 2 shows they were kept as
        // separate entries.
        NodeProperties node = new NodeProperties();
        node.addNetworkDescription(service("ig", "127.0.0.1", 1973));
        node.addNetworkDescription(service("ig", "127.0.0.1", 1974));
        b = write(node);
        NodeProperties node2 = new NodeProperties();
        node2.fromStream(in(b));
        assertEquals(new String(b), new String(write(node2)));
        assertEquals(2, node2.numberOfNetworkDescriptions());
    }

    public void testMalformedDocumentThrowsElementException() throws Exception {
        // An unclosed tag, an unknown root element and plain text must each throw
        // ElementException; fail is reached only if parsing succeeds, and its AssertionFailedError
        // is not caught by the catch clause.
        String[] bad = { "<queryMsg><query>", "<notAnElement/>", "not xml" };
        for (int i = 0; i < bad.length; i++) {
            try {
                new QueryMsg().fromStream(in(bad[i].getBytes()));
                fail("read " + bad[i]);
            } catch (ElementException expected) {
            }
        }
        // An app state whose transfer element is never closed must also be rejected.
        try {
            new ScishareAppState().fromStream(in("<appState><transfer>".getBytes()));
            fail("read a broken app state");
        } catch (ElementException expected) {
        }
    }
}
