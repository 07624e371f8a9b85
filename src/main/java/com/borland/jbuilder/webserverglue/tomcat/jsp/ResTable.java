/*
 * Startup messages printed by the JspLoader and JspLoaderEcho constructors; indexes 0 and 1 match
 * the JspStrings constants, so their order must stay fixed.
 */
package com.borland.jbuilder.webserverglue.tomcat.jsp;

import com.borland.primetime.util.StringArrayResourceBundle;

public class ResTable extends StringArrayResourceBundle
{
  /**
   * Since we are extending StringArrayResourceBundle, constant resources are added
   * in the constructor in a string array. Access by ordinal index using
   * the getString(ordinal) method.
   */

  public ResTable()
  {
    strings = new String[]
        {
          "JSP Servlet Started ",
          "JSP Servlet Started (Echo)"};
  }
}
