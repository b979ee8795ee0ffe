package gov.rallaren.dsd.auth.mngmt;

import java.awt.Desktop;
import java.net.URI;

/**
   Runs an outside command, or opens a URL in the desktop's browser.
   The command runs on its own; it is not waited for.
 */
public class CmdInterface {

   private CmdInterface() {
   }

   /**
      Runs the command, split on white space; a string with no white
      space that starts with a URL scheme (http:, file:, mailto:, ...)
      is opened in the browser instead. Failures are only printed.
      @param cmd the command line or the URL
   */
   public static void execCmd(String cmd) {
      try {
         if (cmd.matches("[a-zA-Z][a-zA-Z0-9+.-]*:\\S*")) {
            Desktop.getDesktop().browse(new URI(cmd));
         }
         else {
            // exec splits on white space with no quoting, so no single argument can contain a
            // space.
            Runtime.getRuntime().exec(cmd);
         }
      }
      catch (Exception ex) {
         ex.printStackTrace();
      }
   }
}
