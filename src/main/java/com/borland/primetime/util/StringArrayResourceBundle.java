/*
 * A ResourceBundle backed by an array: getString(int) reads by index, lookups by string key parse
 * the key as a decimal index, and getKeys lists "0" up to length-1.
 */
package com.borland.primetime.util;

import java.util.Enumeration;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * A resource bundle whose strings are held in an array and read by ordinal index.
 * Subclasses fill the strings array in their constructors; the ordinal, as a
 * decimal string, is also the key for the ResourceBundle methods.
 */
public class StringArrayResourceBundle extends ResourceBundle
{
  protected String[] strings;

  public String getString(int ordinal)
  {
    return strings[ordinal];
  }

  protected Object handleGetObject(String key)
  {
    // A key that is not a number or is out of range throws; the catch turns that into null, so the
    // bundle treats the key as absent.
    try
    {
      return strings[Integer.parseInt(key)];
    } catch (RuntimeException ex)
    {
      return null;
    }
  }

  public Enumeration<String> getKeys()
  {
    Vector<String> keys = new Vector<String>();
    for (int i = 0; i < strings.length; i++)
      keys.add(String.valueOf(i));
    return keys.elements();
  }
}
