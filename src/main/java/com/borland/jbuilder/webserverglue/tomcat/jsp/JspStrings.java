/*
 * Uses the same position-based lookup as the shtml package, applied to this package's ResTable;
 * the two constants index its two startup messages.
 */
package com.borland.jbuilder.webserverglue.tomcat.jsp;

import com.borland.primetime.util.StringArrayResourceBundle;

import java.util.ResourceBundle;

class JspStrings
{
  static final StringArrayResourceBundle bundle = (StringArrayResourceBundle)
      ResourceBundle.getBundle("com.borland.jbuilder.webserverglue.tomcat.jsp.ResTable");

  final static int JSP_SERVER_STARTED = 0;
  final static int JSP_SERVER_STARTED_ECHO = 1;

  static String getString( int ordinal )
  {
    return bundle.getString(ordinal);
  }
}
