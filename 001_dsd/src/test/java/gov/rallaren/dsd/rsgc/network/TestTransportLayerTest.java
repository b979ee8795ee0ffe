/*
 * Runs the TestTransportLayer main as server and as client in two threads, and judges the run by
 * the log messages the program writes. An appender on its logger collects each message while the
 * level is forced to INFO. The server must be listening on 12345 before the client starts, and
 * each thread gets up to 10 seconds to end.
 */
package gov.rallaren.dsd.rsgc.network;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import junit.framework.TestCase;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.Level;
import org.apache.log4j.Logger;
import org.apache.log4j.spi.LoggingEvent;

/**
 * The job "TestTransportLayer server" and "TestTransportLayer client" through the program's main,
 * on its fixed port 12345: the client's CNPv3 join comes back and both mains end.
 */
public class TestTransportLayerTest extends TestCase
{
    public void testClientJoinIsEchoedAndBothEnd() throws Exception
    {
        // Synchronized because the appender is called from both main threads.
        final List lines = Collections.synchronizedList(new ArrayList());
        AppenderSkeleton appender = new AppenderSkeleton() {
            protected void append(LoggingEvent event) { lines.add(event.getRenderedMessage()); }
            public void close() {}
            public boolean requiresLayout() { return false; }
        };
        Logger logger = Logger.getLogger(TestTransportLayer.class);
        Level level = logger.getLevel();
        logger.setLevel(Level.INFO);
        logger.addAppender(appender);
        try {
            Thread server = run("server");
            Listening.await(12345);
            Thread client = run("client");
            client.join(10000);
            server.join(10000);
            assertFalse("client main did not end: " + lines, client.isAlive());
            assertFalse("server main did not end: " + lines, server.isAlive());
        } finally {
            logger.removeAppender(appender);
            logger.setLevel(level);
        }
        int echoed = 0, received = 0, ends = 0;
        for (int i = 0; i < lines.size(); i++) {
            String line = (String) lines.get(i);
            if (line.startsWith("A: MessageEvent") && line.contains("JoinEvent")) {
                // A join message naming the server's address counts as the echo the client got;
                // any other join message counts as the join the server got.
                if (line.contains("127.0.0.1:12345]")) echoed++; else received++;
            }
            if (line.equals("END OF MAIN")) ends++;
        }
        assertEquals("the server got the join: " + lines, 1, received);
        assertEquals("the client got it back: " + lines, 1, echoed);
        // END OF MAIN must appear once for each of the two mains.
        assertEquals(2, ends);
    }

    private static Thread run(final String side)
    {
        Thread t = new Thread(new Runnable() {
            public void run() { TestTransportLayer.main(new String[] { side }); }
        }, "main " + side);
        t.start();
        return t;
    }
}
