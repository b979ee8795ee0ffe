/*
 * Lets the Akenti policy engine decide access. The constructor writes a one-line config file,
 * "RootResourceName ROOT <absolute AUTH_BASE path>", to AUTH_BASE/sciConf and initialises the
 * engine from it. Each check then asks the engine whether the subject's DN and CA DN may reach
 * resource ROOT/<policy name>.
 */
package gov.rallaren.dsd.auth.akenti;

import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.Enforcer;
import gov.rallaren.dsd.auth.Policy;
import gov.rallaren.dsd.auth.Subject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Properties;

import lbl.akenti.certs.elements.AkentiPrincipal;
import lbl.akenti.policyEngine.impl.AkentiEngine;
import lbl.akenti.util.AkentiMessage;

public class AkentiEnforcer extends Enforcer {

  public AkentiEnforcer() throws AuthorizationException {
    try {
      File file = new File(getBase()+File.separator+"sciConf");
      FileOutputStream fos = new FileOutputStream(file);
      fos.write("RootResourceName".getBytes());
      fos.write(" ".getBytes());
      fos.write("ROOT".getBytes());
      fos.write(" ".getBytes());
      fos.write(new File(getBase()).getAbsolutePath().getBytes());
      fos.close();
      StringBuffer sb = new StringBuffer();
      // A false return means initialisation failed; the engine's message in sb becomes the
      // exception text.
      if(!AkentiEngine.init(file.getAbsolutePath(), sb)) {
	throw new AuthorizationException(sb.toString());
      }
    } catch(RuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      throw new AuthorizationException(ex);
    }
  }

  public boolean doCheckAccess(Policy policy, Subject pri) 
    throws AuthorizationException {
    try {
      AkentiEngine eng = new AkentiEngine();
      AkentiPrincipal ap = new AkentiPrincipal(pri.getDN(),
					       pri.getCADN());
      // On Unix, a policy named "p1" is checked as resource "ROOT/p1".
      boolean ret = eng.checkAccess("ROOT"+File.separator+policy.getName(), 
				    ap);
      AkentiMessage mesg = eng.getAkentiMessage();
      System.out.println(mesg);
      return ret;
    } catch (RuntimeException ex) {
      throw ex;
    } catch (Exception ex) {
      // Any checked exception is printed and treated as access denied by returning false.
      ex.printStackTrace();
      return false;
    }
  }

  public String getBase() {
    Properties props = System.getProperties();
    // Without the AUTH_BASE property, the current directory "." is used.
    return props.getProperty("AUTH_BASE",".");
  }
}
