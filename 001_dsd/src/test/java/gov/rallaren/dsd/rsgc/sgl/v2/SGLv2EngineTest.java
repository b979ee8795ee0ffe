/*
 * Runs real SGLv2 engines of several members against each other, with the test acting as
 * transport. Each engine's outgoing bytes are queued on a shared wire and handed on only when
 * deliver is called. join announces a new transport view to every member and then drives the
 * handshake to rest. After that, each member's latest SGL view must show the same members, cipher
 * suite, master secret and view id. The first test grows the group to three and shrinks it to two,
 * checking that keys change and that data reach only current members. The second alters
 * application records and checks that they are dropped without error.
 */
package gov.rallaren.dsd.rsgc.sgl.v2;

import gov.rallaren.dsd.rsgc.TestX509TrustManager;
import gov.rallaren.dsd.rsgc.api.ProcessGroupId;
import gov.rallaren.dsd.rsgc.api.ProcessId;
import gov.rallaren.dsd.rsgc.api.ViewId;
import gov.rallaren.dsd.rsgc.sgl.PrimeGenerator;
import gov.rallaren.dsd.rsgc.sgl.SGL;
import gov.rallaren.dsd.rsgc.sgl.SGLContext;
import gov.rallaren.dsd.rsgc.sgl.SGLView;
import gov.rallaren.dsd.rsgc.sgl.crypto.SGLProvider;
import gov.rallaren.dsd.rsgc.sgl.extensions.ExtensionFactory;
import gov.rallaren.dsd.rsgc.sgl.extensions.ExtensionType;
import gov.rallaren.dsd.rsgc.sgl.extensions.X509CertificateExtensionFactory;
import gov.rallaren.dsd.rsgc.sgl.interfaces.SGLEngineWrapper;
import gov.rallaren.dsd.rsgc.ig.common.IGView;

import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.security.AlgorithmParameters;
import java.security.KeyStore;
import java.security.Security;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

import javax.crypto.spec.DHParameterSpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.TrustManager;

import junit.framework.TestCase;

/**
 * SGLv2 engines (network detector, handshake, record layer) of several members over an in-memory
 * group that hands every message to each member of the transport view, the sender included, in
 * the order sent, as the IG stack does. Prime file and key store are made by PrimeGenerator and
 * keytool.
 */
public class SGLv2EngineTest extends TestCase
{
    /**
     * Built by the first setUp and reused by every later test in the JVM, while the instance
     * fields below start fresh for each test.
     */
    private static DHParameterSpec params;
    private static SGLContext context;

    private Map engines = new LinkedHashMap();   // pid -> Member
    private TreeSet transport = new TreeSet();
    private LinkedList wire = new LinkedList();  // {sender, bytes}
    private int alterAt = -1;                    // if set, that byte of the next application record is altered

    /**
     * Wraps one member's engine: send only queues on the wire, and the other callbacks record what
     * the engine reports, with data kept as sender:text.
     */
    private class Member implements SGLEngineWrapper
    {
        ProcessId pid;
        SGLv2Engine engine;
        List views = new ArrayList();
        List data = new ArrayList();
        List exceptions = new ArrayList();

        Member(int port) throws Exception
        {
            pid = new ProcessId(InetAddress.getByName("127.0.0.1"), port);
            engine = new SGLv2Engine(this, pid, new ProcessGroupId("224.1.2.3", 1), params, context);
        }
        /**
         * The latest view the engine has announced; this throws if none has been announced yet.
         */
        SGLView view() { return (SGLView)views.get(views.size() - 1); }
        public void onBlock() { }
        public void onUnblock() { }
        public void onView(SGLView v) { views.add(v); }
        public void send(byte[] bytes) { wire.add(new Object[] {pid, bytes}); }
        public void onData(ProcessId sender, byte[] bytes) { data.add(sender + ":" + new String(bytes)); }
        public void onException(Exception ex) { exceptions.add(ex); }
    }

    protected void setUp() throws Exception
    {
        // Provider, prime file, key store and context are made only once per JVM.
        if (context != null) return;
        Security.addProvider(new SGLProvider());
        File dir = new File(System.getProperty("java.io.tmpdir"), "sgl-engine-test-" + System.nanoTime());
        dir.mkdirs();
        File prime = new File(dir, "prime.bin");
        File p12 = new File(dir, "user.p12");
        PrimeGenerator.main(new String[] {prime.getPath(), "512", "8"});
        // keytool makes an RSA key pair with a self-signed certificate under alias user in a
        // PKCS12 store, and setUp fails unless it exits 0.
        Process kt = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-keyalg", "RSA", "-keysize", "1024", "-alias", "user", "-dname", "CN=user",
                "-storetype", "PKCS12", "-keystore", p12.getPath(), "-storepass", "secret",
                "-keypass", "secret").redirectErrorStream(true).start();
        assertEquals(0, kt.waitFor());

        FileInputStream in = new FileInputStream(prime);
        byte[] encoded = in.readAllBytes();
        in.close();
        AlgorithmParameters ap = AlgorithmParameters.getInstance("DH");
        ap.init(encoded);
        params = ap.getParameterSpec(DHParameterSpec.class);

        KeyStore ks = KeyStore.getInstance("pkcs12");
        in = new FileInputStream(p12);
        ks.load(in, "secret".toCharArray());
        in.close();
        KeyManagerFactory kfac = KeyManagerFactory.getInstance("SGLX509");
        kfac.init(ks, "secret".toCharArray());
        ExtensionFactory.registerFactory(ExtensionType.certificate, new X509CertificateExtensionFactory());
        context = SGLContext.getInstance("SGLv2");
        context.init(kfac.getKeyManagers(), new TrustManager[] {new TestX509TrustManager()}, null);
        // The files are deleted once their contents are loaded.
        prime.delete();
        p12.delete();
        dir.delete();
    }

    /** Delivers every message on the wire to the members of the transport view. */
    private void deliver()
    {
        while (!wire.isEmpty())
        {
            // Messages are taken in the order sent; bytes that engines queue during delivery join
            // the end and are handled by the same loop, until the wire is empty.
            Object[] m = (Object[])wire.removeFirst();
            byte[] bytes = (byte[])m[1];
            // Only a record whose second byte is the application content type is altered, so
            // handshake traffic passes untouched, and only once per setting.
            if (alterAt >= 0 && bytes[1] == SGLv2ContentType.APPLICATION.shortValue())
            {
                // A copy is altered, not the sender's array; Math.min maps Integer.MAX_VALUE to
                // the last byte, and XOR 1 flips its lowest bit.
                bytes = bytes.clone();
                bytes[Math.min(alterAt, bytes.length - 1)] ^= 1;
                alterAt = -1;
            }
            // Iterating a copy keeps the recipients of one message fixed; every member in the
            // transport set, the sender included, gets it, and members removed from the set get
            // nothing.
            for (Iterator it = new ArrayList(transport).iterator(); it.hasNext(); )
            {
                ((Member)engines.get(it.next())).engine.onData((ProcessId)m[0], bytes);
            }
        }
    }

    private void transportView()
    {
        // Every member gets its own copy of the set, with view id 0 each time.
        for (Iterator it = transport.iterator(); it.hasNext(); )
        {
            ((Member)engines.get(it.next())).engine.onView(new IGView(new TreeSet(transport), new ViewId(0)));
        }
    }

    private Member join(int port) throws Exception
    {
        Member m = new Member(port);
        engines.put(m.pid, m);
        // The new member is in the transport view before its engine joins, so the join traffic
        // reaches it too.
        transport.add(m.pid);
        transportView();
        m.engine.join();
        // Delivering until the wire is empty lets the handshake finish before the caller checks
        // the views.
        deliver();
        return m;
    }

    private void assertSameKey(Member[] ms)
    {
        for (int i = 0; i < ms.length; i++)
        {
            assertTrue(ms[i].exceptions.toString(), ms[i].exceptions.isEmpty());
            // Each member's view must list all ms.length members, and its first peer extension for
            // ms[0] must be present.
            assertEquals(ms.length, ms[i].view().members().size());
            assertEquals(SGL.SGL_GDH_RSA_WITH_DES_CBC_SHA, ms[i].view().getCipherSuite());
            assertTrue(Arrays.equals(ms[0].view().getMasterSecret(), ms[i].view().getMasterSecret()));
            assertEquals(ms[0].view().viewId(), ms[i].view().viewId());
            assertNotNull(ms[i].view().getPeerExtensions(ms[0].pid)[0]);
        }
    }

    public void testEveryViewChangeAgreesNewGroupKey() throws Exception
    {
        Member a = join(1001);
        assertSameKey(new Member[] {a});
        Member b = join(1002);
        assertSameKey(new Member[] {a, b});
        // Kept so the test can show that c's join changes the master secret.
        byte[] key2 = a.view().getMasterSecret();

        a.engine.send("hello".getBytes());
        deliver();
        assertEquals(Arrays.asList(new String[] {a.pid + ":hello"}), b.data);
        // The sender gets its own message back, because the transport includes it.
        assertEquals(b.data, a.data);

        Member c = join(1003);
        assertSameKey(new Member[] {a, b, c});
        assertFalse(Arrays.equals(key2, c.view().getMasterSecret()));
        // One view per join: a alone, then with b, then with c.
        assertEquals(3, a.views.size());

        // b leaves: its view empties, a and c agree a key b does not hold
        b.engine.leave();
        deliver();
        // b leaves the transport only after its leave has been delivered, and the smaller view
        // then goes to a and c.
        transport.remove(b.pid);
        transportView();
        deliver();
        assertTrue(b.view().members().isEmpty());
        assertSameKey(new Member[] {a, c});
        assertEquals(4, a.views.size());
        c.engine.send("after".getBytes());
        deliver();
        assertEquals(a.pid + ":hello", a.data.get(0));
        assertEquals(c.pid + ":after", a.data.get(a.data.size() - 1));
        // b, no longer in the transport, got only hello.
        assertEquals(1, b.data.size());
    }

    public void testAlteredRecordIsRefused() throws Exception
    {
        Member a = join(1001);
        Member b = join(1002);
        // the sequence number (after type, sender and length), the last cipher block, nothing
        int[] at = {27, Integer.MAX_VALUE, -1};
        // m0 is altered at the sequence number and m1 at its last byte; m2 goes through unaltered
        // and must be the only message either member delivers.
        for (int i = 0; i < at.length; i++)
        {
            alterAt = at[i];
            a.engine.send(("m" + i).getBytes());
            deliver();
        }
        assertEquals(Arrays.asList(new String[] {a.pid + ":m2"}), b.data);
        assertEquals(b.data, a.data);
        // Altered records are dropped without an exception reaching b.
        assertTrue(b.exceptions.isEmpty());
    }
}
