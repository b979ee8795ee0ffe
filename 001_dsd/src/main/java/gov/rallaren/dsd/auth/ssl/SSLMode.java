/*
 * Holds the process-wide flag that makes SSLAuthUtil's trust checks reject unverified peer chains
 * instead of tolerating them; it defaults to false.
 */
package gov.rallaren.dsd.auth.ssl;

public class SSLMode
{
  private static boolean useTrustedSitesOnly = false;
  private SSLMode() {}

  public static void setUseTrustedSitesOnly( boolean useTrustedSitesOnly )
  {
    SSLMode.useTrustedSitesOnly = useTrustedSitesOnly;
  }

  public static boolean getUseTrustedSitesOnly()
  {
    return useTrustedSitesOnly;
  }
}
