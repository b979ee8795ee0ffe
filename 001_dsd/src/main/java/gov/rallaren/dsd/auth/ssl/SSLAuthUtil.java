/*
 * Supplies one lazily built, process-wide TLS context whose trust and key decisions are made at
 * each handshake from shared singletons. getSSLContext creates the context once, takes the trust
 * and key managers from getManagers and seeds it from a file in the base directory's SD folder.
 * The trust manager checks peers against the first certificate of each CA known to
 * AuthorizationManager. Outside the trusted-sites-only mode set in SSLMode, it lets failed peers
 * through and logs failed servers in UntrustedUserList. The key manager presents the current
 * UserInfo's chain and key, or PseudoUser's when no user is set.
 */
package gov.rallaren.dsd.auth.ssl;

import gov.rallaren.dsd.auth.AuthConstants;
import gov.rallaren.dsd.auth.AuthorizationException;
import gov.rallaren.dsd.auth.AuthorizationManager;
import gov.rallaren.dsd.auth.CAInfo;
import gov.rallaren.dsd.auth.PseudoUser;
import gov.rallaren.dsd.auth.UntrustedUserList;
import gov.rallaren.dsd.auth.UserInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.Principal;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.HashSet;
import java.util.Set;

import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509KeyManager;
import javax.net.ssl.X509TrustManager;

public class SSLAuthUtil implements AuthConstants
{
  /**
   * Cached context, set under the class lock and returned to every later caller.
   */
  private static SSLContext ctx;

  private SSLAuthUtil() {}

  public static synchronized SSLContext getSSLContext()
    throws IOException, GeneralSecurityException
  {
    if ( ctx != null ) return ctx;
    ctx = SSLContext.getInstance("TLS");
    // Index 0 holds the trust manager and index 1 the key manager, in the order getManagers
    // returns them.
    Object[] managers = getManagers();
    X509TrustManager tmngr = (X509TrustManager)managers[0];
    X509KeyManager kmngr = (X509KeyManager)managers[1];
    AuthorizationManager mngr = AuthorizationManager.getInstance();
    File randFile = new File(mngr.getBase() + File.separator + "SD","RAND_FILE");
    ctx.init(new KeyManager[] {kmngr},new TrustManager[] {tmngr},createSecureRandom(randFile));
    return ctx;
  }

  private static Object[] getManagers()
    throws IOException, GeneralSecurityException
  {
    TrustManager trustManager = new X509TrustManager()
    {
      public void checkClientTrusted( X509Certificate[] chain, String authType )
        throws CertificateException
      {
        try
        {
          // The store is rebuilt on every check, so CA changes in AuthorizationManager apply to
          // the next handshake without a new context. Entries are keyed by subject DN, so when two
          // CAs share a DN only the last one is kept.
          KeyStore ks = KeyStore.getInstance("pkcs12","BC");
          ks.load(null,null);
          X509Certificate[] certs = getAcceptedIssuers();
          for ( int i = 0; i < certs.length; ++i )
          {
            String alias = certs[i].getSubjectDN().toString();
            ks.setCertificateEntry(alias,certs[i]);
          }
          TrustManagerFactory fac = TrustManagerFactory.getInstance("SunX509");
          fac.init(ks);
          X509TrustManager mngr = (X509TrustManager)fac.getTrustManagers()[0];
          mngr.checkClientTrusted(chain,authType);
        }
        catch ( CertificateException ex )
        {
          // Outside trusted-sites-only mode, an unverified client chain is accepted and nothing is
          // recorded.
          if ( SSLMode.getUseTrustedSitesOnly() ) throw ex;
        }
        catch (Exception ex )
        {
          throw new RuntimeException(ex.getMessage());
        }
      }

      public void checkServerTrusted( X509Certificate[] chain, String authType )
        throws CertificateException
      {
        try
        {
          KeyStore ks = KeyStore.getInstance("pkcs12","BC");
          ks.load(null,null);
          X509Certificate[] certs = getAcceptedIssuers();
          for ( int i = 0; i < certs.length; ++i )
          {
            String alias = certs[i].getSubjectDN().toString();
            ks.setCertificateEntry(alias,certs[i]);
          }
          TrustManagerFactory fac = TrustManagerFactory.getInstance("SunX509");
          fac.init(ks);
          X509TrustManager mngr = (X509TrustManager)fac.getTrustManagers()[0];
          mngr.checkServerTrusted(chain,authType);
        }
        catch ( CertificateException ex )
        {
          // Outside strict mode the handshake continues. The leaf subject DN is recorded with its
          // chain and listeners are notified, except for DNs containing a fixed organization
          // value, which are accepted silently.
          if ( SSLMode.getUseTrustedSitesOnly() ) throw ex;
          String dn = chain[0].getSubjectDN().toString();
          if ( dn.indexOf("O=SciShare Software") != -1 ) return;
          UntrustedUserList uul = UntrustedUserList.getInstance();
          uul.addUntrustedUser(dn,chain);
          uul.notifyChanges(dn);
        }
        catch ( RuntimeException ex )
        {
          // Runtime failures pass through unchanged. Only checked exceptions from keystore setup
          // are wrapped below, and the wrapper keeps just their message.
          throw ex;
        }
        catch (Exception ex )
        {
          throw new RuntimeException(ex.getMessage());
        }
      }

      public X509Certificate[] getAcceptedIssuers()
      {
        // Only the first certificate of each CA chain is offered, and the set drops equal
        // certificates.
        Set set = new HashSet();
        try 
        {
          CAInfo[] temp = AuthorizationManager.getInstance().toCAInfoArray();
          for ( int i = 0; i < temp.length; ++i )
          {
            X509Certificate[] certs = temp[i].toCertArray();
            set.add(certs[0]);
          }
        }
        catch ( AuthorizationException ex )
        {
          // A failure to read the CA list surfaces as an unchecked exception with no message or
          // cause.
          throw new RuntimeException();
        }
        return (X509Certificate[])set.toArray(new X509Certificate[0]);
      }
    };

    KeyManager keyManager = new X509KeyManager()
    {
      // The alias only labels the identity in use: getCertificateChain and getPrivateKey ignore it
      // and check UserInfo again.
      public String chooseClientAlias(String[] keyType, Principal[] issuers, Socket socket) 
      {
        UserInfo u = UserInfo.getInstance();
        return u!= null ? "CLIENT" : "PSEUDO";
      }

      public String chooseServerAlias(String keyType, Principal[] issuers, Socket socket) 
      {
        UserInfo s = UserInfo.getInstance();
        return s!= null ? "SERVER" : "PSEUDO";
      }

      public X509Certificate[] getCertificateChain(String alias) 
      {
        UserInfo userInfo = UserInfo.getInstance();
        if ( userInfo != null )
        {
          Object[] temp = userInfo.getCertificateChain();
          X509Certificate[] ret = new X509Certificate[temp.length];
          for ( int i=0; i<ret.length; ++i )
          {
            ret[i] = (X509Certificate)temp[i];
          }
          return ret;
        }
        else
        {
          // With no user set, the pseudo user's chain and key are presented, so a handshake can
          // still offer an identity.
          Object[] certs = PseudoUser.getInstance().getX509CertChain();
          X509Certificate[] ret = new X509Certificate[certs.length];
          System.arraycopy(certs,0,ret,0,ret.length);
          return ret;
        }
      }

      public PrivateKey getPrivateKey(String alias) 
      {
        UserInfo userInfo = UserInfo.getInstance();
        if ( userInfo != null )
        {
          return userInfo.getPrivateKey();
        }
        else
        {
          return PseudoUser.getInstance().getPrivateKey();
        }
      }

      public String[] getClientAliases(String keyType, Principal[] issuers)
      {
        // Only the choose methods are supported; listing aliases fails outright.
        throw new RuntimeException("getClientAliases not supported");
      }

      public String[] getServerAliases(String keyType, Principal[] issuers) 
      {
        throw new RuntimeException("getServerAliases not supported");
      }
    };
    return new Object[] {trustManager, keyManager};
  }


  /**
   * Uses the same seeding scheme as RandUtil, but a null file gives a fresh seed that is never
   * saved. It draws 20 bytes to force self-seeding before the file seed is mixed in.
   */
  private static SecureRandom createSecureRandom( File useFile )
    throws IOException, GeneralSecurityException
  {
    SecureRandom random = SecureRandom.getInstance("SHA1PRNG");
    if ( useFile != null && useFile.exists() )
    {
      FileInputStream fis = new FileInputStream(useFile);
      byte[] seed = new byte[20];
      fis.read(seed);
      fis.close();
      random.nextBytes(new byte[20]);
      random.setSeed(seed);
    }
    else
    {
      byte[] seed = random.generateSeed(20);
      if ( useFile != null )
      {
        FileOutputStream fos = new FileOutputStream(useFile);
        fos.write(seed);
        fos.close();
      }
    }
    return random;
  }
}
