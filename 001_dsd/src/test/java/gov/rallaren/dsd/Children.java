package gov.rallaren.dsd;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

/**
 * Bounded waits on the tests' child programs: the output is read on a thread of its own, so the
 * deadline holds even when the child never closes it; past the deadline the child and all its
 * descendants are killed and the test fails with the output so far.
 */
public final class Children {
   private final Process p;
   private final ByteArrayOutputStream out = new ByteArrayOutputStream();
   private final Thread reader;

   private Children(Process p) {
      this.p = p;
      final InputStream in = p.getInputStream();
      reader = new Thread(() -> {
         byte[] b = new byte[4096];
         try {
            // Reads until end of stream. Each chunk wakes any until() waiting on out.
            for (int n; (n = in.read(b)) > 0; ) synchronized (out) { out.write(b, 0, n); out.notifyAll(); }
         } catch (Exception e) { }
         // Wakes waiters once more so until() sees the reader has died and stops waiting.
         synchronized (out) { out.notifyAll(); }
      });
      reader.setDaemon(true);
      reader.start();
   }

   String text() {
      synchronized (out) { return out.toString(); }
   }

   /** Waits up to seconds for p to end; returns all it printed. */
   public static String output(Process p, long seconds) throws InterruptedException {
      Children c = new Children(p);
      if (!p.waitFor(seconds, TimeUnit.SECONDS)) {
         kill(p);
         // The join is bounded because a process outside p's tree may still hold the output open.
         c.reader.join(5000);
         throw new AssertionError("program did not end in " + seconds + " s (killed); its output:\n" + c.text());
      }
      c.reader.join(10000);
      return c.text();
   }

   /** Waits up to seconds until p's output so far satisfies done, then keeps draining it; returns that output. */
   public static String until(Process p, Predicate<String> done, long seconds) throws InterruptedException {
      Children c = new Children(p);
      long end = System.currentTimeMillis() + seconds * 1000;
      synchronized (c.out) {
         while (!done.test(c.out.toString())) {
            long left = end - System.currentTimeMillis();
            // A dead reader means the output is closed, so done can no longer become true.
            if (left <= 0 || !c.reader.isAlive()) {
               kill(p);
               throw new AssertionError((left <= 0 ? "timed out after " + seconds + " s" : "program ended")
                                        + " (killed); its output:\n" + c.out);
            }
            // Waits at most 200 ms so the deadline and the reader are checked again even with no
            // new output.
            c.out.wait(Math.min(left, 200));
         }
         return c.out.toString();
      }
   }

   /** Kills p and every descendant of it, and waits for p's end. */
   public static void kill(Process p) throws InterruptedException {
      // Descendants go first: once p is gone they no longer count as its descendants and could not
      // be found.
      for (ProcessHandle h : p.descendants().toArray(ProcessHandle[]::new)) h.destroyForcibly();
      p.destroyForcibly();
      p.waitFor(10, TimeUnit.SECONDS);
   }
}
