/*
 * Deletes the current user's preferences node for the package of PreferencesUtilities; main runs
 * this once and then exits the JVM.
 */
package gov.rallaren.dsd.util;

import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * <p>
 * This is utility to clear user's preference.
 * </p>
 * 
 */
public class ClearPrefs {

   private Log log = null;
   
   public void clearPrefs() 
   {
      Preferences prefs =
         Preferences.userNodeForPackage (PreferencesUtilities.class);
      log = LogFactory.getLog(this.getClass());
      try 
      {
         // removeNode drops the node and all its descendants; a backing-store failure is only
         // logged at debug level and otherwise ignored.
         prefs.removeNode();   
      }
      catch (BackingStoreException bse) 
      {
 
         if (log.isDebugEnabled()) 
         {
            log.debug(bse); 
         }
      }
   }
   
   /**
    * Main processing method.
    */
   public static void main(String[] argv) 
   {
     ClearPrefs cp = new ClearPrefs();
     cp.clearPrefs();
     System.exit(0);
   }
}
