/*
 * Extends JspLoader so that every request is printed to the console as method, URI, query string
 * and local time, and is then passed to ShtmlLoaderEcho.getParameters before Jasper handles it.
 * The constructor prints the echo variant of the startup message.
 */
package com.borland.jbuilder.webserverglue.tomcat.jsp;

import com.borland.jbuilder.webserverglue.shtml.ShtmlLoaderEcho;

import java.io.IOException;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Simple wrapper for the jasper servlet that echoes each request to the console.
 */
public class JspLoaderEcho extends JspLoader
{
  public void service(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException
  {
    String queryString = request.getQueryString();
    // A missing query string prints nothing; otherwise it gets a '?' prefix, so the line reads
    // like the request URL, e.g. GET /a.jsp?x=1.
    queryString = (queryString != null)? '?' + queryString : "";
    System.out.println("HTTP:" + request.getMethod() + " " + request.getRequestURI() + queryString
        + "  " + new Date().toLocaleString());
    ShtmlLoaderEcho.getParameters(request);         // Wrap the standard shtml logger
    super.service(request, response);               // Pass param on to base class
  }

  public JspLoaderEcho()
  {
    System.out.println(JspStrings.getString(JspStrings.JSP_SERVER_STARTED_ECHO) );
  }

}  // class JspLoaderEcho
