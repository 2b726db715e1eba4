package com.linkedin.util.url;

import java.net.URISyntaxException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.lorleto.util.Utils;
import org.lorleto.util.url.URLBuilder;

/**
 * Utility methods for chopping out the domain part of an
 * email address or URL.
 */
public class DomainExtractor
{
  private static final Pattern _emailPattern      = Pattern.compile(".+@(:?.+\\..+)");
  private static final Pattern _wwwHostPattern    = Pattern.compile("www\\d*\\.(.+)");

  private DomainExtractor()
  {
  }

  /**
   * Extract the domain from an email.
   * 
   * @param emailAddress Email
   * 
   * @return Domain part of the email. <code>null</code> if none
   * could be determined from <code>emailAddress</code>.
   */
  public static String extractDomainFromEmail(String emailAddress)
  {
    Matcher matcher = _emailPattern.matcher(emailAddress);
    if(matcher.matches())
    {
      return matcher.group(1).trim().toLowerCase();
    }
    
    return null;
  }

  /**
   * Extract the domain from a URL.
   * 
   * @param urlStr URL string to retrieve the domain from.
   * 
   * @return The domain of the URL string. <code>null</code> if
   * it could not be identified.
   */
  public static String extractDomainFromUrl(String urlStr)
  {
    if(Utils.isEmptyString(urlStr))
      return null;
    
    Matcher matcher = URLContentParser.matchUrl(urlStr);

    if (matcher == null)
      return null;

    if (matcher.matches())
    {
      String group = matcher.group(URLContentParser.UrlGroups.DOMAIN_NAME);
      if (group == null)
        return null;
      
      return group.trim().toLowerCase();
    }

    return null;    
  }

  /**
   * Extract the full domain from a URL.
   *
   * @param urlStr URL string to retrieve the domain from.
   *
   * @return The domain of the URL string. <code>null</code> if
   * it could not be identified.
   */
  public static String extractExactDomainFromUrl(String urlStr)
  {
    if(Utils.isEmptyString(urlStr))
      return null;

    try
    {
     URLBuilder urlBuilder = URLBuilder.createFromURL(urlStr);

     // If the schema is missing, we create it manually so that the URL is properly parsed.
     if (null == urlBuilder.getScheme()) {
       urlBuilder = URLBuilder.createFromURL("http://" + urlStr);
     }

     // "www" plus optional digits is stripped after lowercasing: "WWW2.Example.com" gives
     // "example.com". Other hosts come back whole.
     String host = urlBuilder.getHost();
     if (host == null)
       return null;
     host = host.toLowerCase();
     Matcher matcher = _wwwHostPattern.matcher(host);
     if(!matcher.matches())
       return host;

     return matcher.group(1);
    }
    catch(URISyntaxException e)
    {
      return null;
    }
  }
}
