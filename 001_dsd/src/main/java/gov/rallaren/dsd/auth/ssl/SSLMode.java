package gov.rallaren.dsd.auth.ssl;

public class SSLMode
{
  private static boolean useTrustedSitersOnly = false;
  private SSLMode() {}

  public static void setUseTrustedSitesOnly( boolean useTrustedSitersOnly )
  {
    SSLMode.useTrustedSitersOnly = useTrustedSitersOnly;
  }

  public static boolean getUseTrustedSitesOnly()
  {
    return useTrustedSitersOnly;
  }
}
