/*
 * Jasper's JSP servlet unchanged, except that constructing it prints a localized startup message
 * to the console.
 */
package com.borland.jbuilder.webserverglue.tomcat.jsp;

import org.apache.jasper.runtime.JspServlet;

/**
 * Simple wrapper for the jasper servlet
 */
public class JspLoader extends JspServlet
{
  public JspLoader()
  {
    System.out.println( JspStrings.getString(JspStrings.JSP_SERVER_STARTED) );
  }
}
