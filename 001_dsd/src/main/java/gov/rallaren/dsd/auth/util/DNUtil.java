/*
 * Converts comma-separated distinguished names to slash form and extracts the CN part.
 */
package gov.rallaren.dsd.auth.util;

import java.util.StringTokenizer;

public class DNUtil
{
  private DNUtil() {}

  /**
   * Reverses the order of the components, so "CN=a, O=b" becomes "/O=b/CN=a". An empty string
   * makes nextToken throw.
   */
  public static String to500String( String dn )
  {
    StringTokenizer st = new StringTokenizer(dn,",");
    StringBuffer sb = new StringBuffer();
    do
    {
      sb.insert(0,'/');
      sb.insert(1,st.nextToken().trim());
    } while ( st.hasMoreTokens() );
    return sb.toString();
  }

  public static String toCN( String dn )
  {
    // Returns the text from the first "/CN=" (or else "/cn=") to the end, or dn unchanged if
    // neither appears.
    int idx = dn.indexOf("/CN=");
    if ( idx == -1 )
    {
      idx = dn.indexOf("/cn=");
      if ( idx == -1 )
      {
        return dn;
      }
      else
      {
        return dn.substring(idx);
      }
    }
    else
    {
      return dn.substring(idx);
    }
  }

}
