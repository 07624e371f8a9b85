/*
 * Supplies ShtmlLoader's English error text as a fixed array. ShtmlStrings selects each entry by
 * its position, so inserting or reordering entries changes which message every constant picks.
 */
package com.borland.jbuilder.webserverglue.shtml;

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
          "</em> from codebase <em>",
          "Could not load servlet <em>",
          ". Codebase must be a path starting with /",
          "Error Reading: ",
          "File Not Found: "};
  }
}
