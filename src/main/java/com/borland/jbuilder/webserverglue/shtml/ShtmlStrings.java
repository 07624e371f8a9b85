/*
 * Loads this package's ResTable once, at class initialization, and returns its strings by
 * position; each constant must equal its message's index in ResTable's array.
 */
package com.borland.jbuilder.webserverglue.shtml;

import com.borland.primetime.util.StringArrayResourceBundle;

import java.util.ResourceBundle;

class ShtmlStrings
{
  static final StringArrayResourceBundle bundle = (StringArrayResourceBundle)
      ResourceBundle.getBundle("com.borland.jbuilder.webserverglue.shtml.ResTable");

  final static int FROM_CODEBASE = 0;
  final static int COULD_NOT_LOAD_SERVLET = 1;
  final static int CODEBASE_BAD_FORM = 2;
  final static int ERROR_READING = 3;
  final static int FILE_NOT_FOUND = 4;

  static String getString( int ordinal )
  {
    return bundle.getString(ordinal);
  }
}
