/*
 * Builds a SHA1PRNG generator tied to a 20-byte seed file under the authorization manager's base
 * directory, creating that file on first use and mixing its bytes in on later runs.
 */
package gov.rallaren.dsd.auth.ssl;

import gov.rallaren.dsd.auth.AuthConstants;
import gov.rallaren.dsd.auth.AuthorizationManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.SecureRandom;

public class RandUtil implements AuthConstants
{
  private RandUtil() {}

  public static SecureRandom createSecureRandom()
    throws IOException, GeneralSecurityException
  {
    SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
    AuthorizationManager mngr = AuthorizationManager.getInstance();
    File randFile = new File(mngr.getBase(),"RAND_FILE");
    if ( randFile.exists() )
    {
      FileInputStream fis = new FileInputStream(randFile);
      byte[] seed = new byte[20];
      fis.read(seed);
      fis.close();
      // Drawing one byte first makes the generator seed itself, so the file's bytes are added to
      // that state instead of replacing it.
      random.nextBytes(new byte[1]);
      random.setSeed(seed);
    }
    else
    {
      byte[] seed = random.generateSeed(20);
      FileOutputStream fos = new FileOutputStream(randFile);
      fos.write(seed);
      fos.close();
    }
    return random;
  }
}
