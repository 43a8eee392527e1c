/*
 * Reads the system proxy setting through a native call and copies it into the JVM's http and https
 * proxy system properties. getProxyConfig returns null when the native call throws an Exception.
 * setJVMDefaultProxyProps does nothing for unknown or direct configs.
 */
package eltabex;

public class Win32Native
{
  
  public static final int PROXY_CONFIG_UNKNOWN = -1;
  public static final int PROXY_CONFIG_DIRECT  =  0;
  public static final int PROXY_CONFIG_NAMED   =  1;

  public static ProxyConfig getProxyConfig()
  {
    try 
    {
      return jniGetProxyConfig();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  private static native ProxyConfig jniGetProxyConfig();

  /**
   * Case-insensitive exact match, so "http" does not match "https"; returns the first matching
   * index or -1.
   */
  private static int findi( String [] a, String s )
  {
    for (int i = 0; i < a.length; ++i)
    {
      if (a[i].equalsIgnoreCase( s ))
        return i;
    }
    return -1;
  }
  
  public static void setJVMDefaultProxyProps( ProxyConfig pc )
  {
    if (pc.type == PROXY_CONFIG_UNKNOWN || pc.type == PROXY_CONFIG_DIRECT)
      return;
    // Splitting on '=', ':' and ';' turns "proxy:8080" into two parts and
    // "http=h1:80;https=h2:443" into [http, h1, 80, https, h2, 443], so the element count picks
    // the branch below.
    final String [] a = pc.proxy.split("[=:;]");
    if (a.length == 1) {
      //  this is a proxy for all protocols
      System.setProperty( "http.proxyHost", a[0] );
      System.setProperty( "https.proxyHost", a[0] );
    } else
    if (a.length == 2) {
      //  this is a proxy for all protocols
      System.setProperty( "http.proxyHost", a[0] );
      System.setProperty( "http.proxyPort", a[1] );
      System.setProperty( "https.proxyHost", a[0] );
      System.setProperty( "https.proxyPort", a[1] );
    } else {
      //  general config of multiple protocols
      int http  = findi(a, "http");
      int https = findi(a, "https");
      if (-1 != http) {
        final String h = a[http+1];
        final String p = a.length>(http+2) ? a[http+2] : "";
        System.setProperty( "http.proxyHost", h );
        System.setProperty( "http.proxyPort", p );
        System.setProperty( "https.proxyHost", h );
        System.setProperty( "https.proxyPort", p );
      }
      if (-1 != https) {
        final String h = a[https+1];
        final String p = a.length>(https+2) ? a[https+2] : "";
        System.setProperty( "https.proxyHost", h );
        System.setProperty( "https.proxyPort", p );
      }
    }
  }

  public static class ProxyConfig
  {
    public int type = PROXY_CONFIG_UNKNOWN;
    public String proxy = "";
  }

}
