/*
 * Turns on the _bEcho flag inherited from ShtmlLoader, so that echo prints each request to
 * standard output: first its method, its URI with the query string, and the local time, then every
 * parameter.
 */
package com.borland.jbuilder.webserverglue.shtml;

import java.util.Date;
import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;

/**
 * ShtmlLoader that echoes each request, with its parameters, to the console.
 */
public class ShtmlLoaderEcho extends ShtmlLoader
{
  public ShtmlLoaderEcho()
  {
    _bEcho = true;
  }

  protected void echo(HttpServletRequest request)
  {
    if (!_bEcho)
      return;
    String queryString = request.getQueryString();
    // A null query string gives an empty suffix, so no stray '?' is printed.
    queryString = (queryString != null)? '?' + queryString : "";
    System.out.println("HTTP:" + request.getMethod() + " " + request.getRequestURI() + queryString
        + "  " + new Date().toLocaleString());
    getParameters(request);
  }

  /**
   * Prints each parameter of the request, name and value, one a line.
   */
  public static void getParameters(HttpServletRequest request)
  {
    Enumeration names = request.getParameterNames();
    while (names.hasMoreElements())
    {
      String name = (String) names.nextElement();
      System.out.println("  " + name + "=" + request.getParameter(name));
    }
  }
}  // class ShtmlLoaderEcho
