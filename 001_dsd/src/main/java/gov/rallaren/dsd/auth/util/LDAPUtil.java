/*
 * Runs anonymous LDAP searches named by ldap URLs and turns the returned attribute values into
 * strings or X.509 certificates. init must run before ldap URLs can be built, because java.net.URL
 * rejects protocols it has no handler for. Each public loader goes through find, which takes the
 * host, port and search base from the URL, binds with empty credentials, follows referrals and
 * flattens every value of every returned attribute into one list.
 */
package gov.rallaren.dsd.auth.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.net.URLStreamHandlerFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.naming.Context;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;
import javax.naming.directory.Attribute;
import javax.naming.directory.DirContext;
import javax.naming.directory.InitialDirContext;
import javax.naming.directory.SearchControls;
import javax.naming.directory.SearchResult;

public class LDAPUtil
{

  /**
   * These values equal the object, one-level and subtree scope codes of SearchControls.
   */
  private static final int OBJECT_SCOPE = 0;
  private static final int ONELEVEL_SCOPE = 1;
  private static final int SUBTREE_SCOPE = 2;
  private static final String PROVIDER = "com.sun.jndi.ldap.LdapCtxFactory";
  private static final String AUTH_TYPE = "simple";

  private LDAPUtil() {}

  public static void init() 
  {

    // The JVM accepts this factory only once, and a second call throws an Error. The handler lets
    // ldap URLs parse but refuses to open them, and returning null for other protocols keeps the
    // default handlers.
    URL.setURLStreamHandlerFactory(new URLStreamHandlerFactory()
      {
        public URLStreamHandler createURLStreamHandler(String protocol)
        {
          if ( protocol.equalsIgnoreCase("ldap") )
          {
            return new URLStreamHandler()
            {
              protected URLConnection openConnection( URL url )
                throws IOException
              {
                throw new IOException("open ldap connection unsupported");
              }
            };
          }
          else
          {
            return null;
          }
        }
      }
    );
  }

   
  public static String[] loadOrgUnits( URL url )
    throws NamingException
  {
    return loadOrgUnits(url,"ou=*");
  }
   

  public static String[] loadOrgUnits( URL url, String filter )
    throws NamingException
  {
    // Returns every ou value across the subtree, duplicates included.
    ArrayList results = find(url,filter,new String[] {"ou"},true,SUBTREE_SCOPE);
    return (String[])results.toArray(new String[0]);
  }
   

  public static String[] loadCns( URL url )
    throws NamingException
  {
    return loadCns(url,"cn=*");
  }
   

  public static String[] loadCns( URL url, String filter )
    throws NamingException
  {
    ArrayList results = find(url,filter,new String[] {"cn"},true,SUBTREE_SCOPE);
    return (String[])results.toArray(new String[0]);
  }

  public static X509Certificate[] loadCAX509Certs( URL url, String filter )
    throws NamingException
  {
    // The ;binary option makes the directory return certificate values as byte arrays, which
    // loadX509Certs expects.
    String[] attrs = new String[] {"cacertificate;binary"};
    return loadX509Certs(url,filter,attrs);
  }
   
  public static X509Certificate[] loadUSERX509Certs( URL url, String filter )
    throws NamingException
  {
    String[] attrs = new String[] {"usercertificate;binary"};
    return loadX509Certs(url,filter,attrs);
  }
   
  /**
   * Each value must be a byte array holding one certificate. A parse failure becomes a
   * NamingException that keeps the cause, and an empty result is reported as an error rather than
   * an empty array.
   */
  public static X509Certificate[] loadX509Certs( URL url, String filter, String[] attrs )
    throws NamingException
  {
    ArrayList results = find(url,filter,attrs,true,SUBTREE_SCOPE);
    X509Certificate[] certs = new X509Certificate[results.size()];
    X509CertReader reader = new X509CertReader();
    for ( int i=0; i<results.size(); ++i )
    {
      try
      {
        ByteArrayInputStream bais = new ByteArrayInputStream((byte[])results.get(i));
        certs[i] = reader.readX509Cert(bais);
      }
      catch ( RuntimeException ex )
      {
        throw ex;
      }
      catch (Exception ex)
      {
        NamingException ne = new NamingException("could not read certificate");
        ne.setRootCause(ex);
        throw ne;
      }
    }
    if ( certs.length == 0 )
    {
      throw new NamingException("did not find any certificates");
    }
    return certs;
  }
   
  public static String[] loadLDAPBases( URL url )
    throws NamingException
  {
    String[] attrs = new String[] {"namingContexts"};
    // An object-scope search on the URL's base reads its namingContexts; with an empty base this
    // is the server's root entry.
    ArrayList results = find(url,"(objectclass=*)",attrs,true,OBJECT_SCOPE);
    return (String[])results.toArray(new String[0]);
  }
   

  private static ArrayList find( URL url, String filter, String[] attrs, boolean follow, int scope )
    throws NamingException
  {

    // Only ldap URLs are searched; any other protocol fails with an unchecked exception.
    if ( !url.getProtocol().equalsIgnoreCase("ldap") )
    {
      throw new RuntimeException();
    }

    StringBuffer sb = new StringBuffer("ldap://");
    sb.append(url.getHost());
    sb.append(":");

    int port = url.getPort();
    if ( port == -1 )
    {
      sb.append(389);
    }
    else
    {
      sb.append(port);
    }

    Hashtable hTable = new Hashtable();
    hTable.put(Context.INITIAL_CONTEXT_FACTORY,PROVIDER);
    hTable.put(Context.PROVIDER_URL,sb.toString());
    hTable.put(Context.SECURITY_AUTHENTICATION,AUTH_TYPE);
    // Simple authentication with an empty principal and empty credentials, which an LDAP server
    // treats as an anonymous bind.
    hTable.put(Context.SECURITY_PRINCIPAL,"");
    hTable.put(Context.SECURITY_CREDENTIALS,"");

    if ( follow ) hTable.put(Context.REFERRAL,"follow");

    DirContext ctx = new InitialDirContext(hTable);
    NamingEnumeration results = null;
    try
    {
      SearchControls constraints = new SearchControls();
      constraints.setSearchScope(scope);
      constraints.setReturningAttributes(attrs);
      ArrayList ret = new ArrayList();
      // The URL path without its leading slash is the search base, so /o=x gives o=x.
      String base = url.getFile();
      if ( base.startsWith("/") )
      {
        base = base.substring(1);
      }
      results = ctx.search(base,filter,constraints);
      // Values from all entries and attributes go into one list in the order returned, and their
      // grouping by entry is lost.
      while ( results != null && results.hasMore() )
      {
        SearchResult sResult = (SearchResult)results.next();
        NamingEnumeration atrE = sResult.getAttributes().getAll();
        while ( atrE.hasMoreElements() )
        {
          Attribute attr = (Attribute)atrE.next();
          Enumeration vals = attr.getAll();
          while ( vals.hasMoreElements() )
          {
            ret.add(vals.nextElement());
          }
        }
      }
      return ret;
    }
    finally
    {
      // The nested finally makes sure the context is closed even if closing the enumeration
      // throws.
      try
      {
        if ( results != null ) results.close();
      }
      finally
      {
        ctx.close();
      }
    }
  }
}
