/*
 * Serves server-side-include pages from a directory. doGet maps the request's servlet path to a
 * file under docBase and decodes it, using a META Content-Type charset when the page declares one.
 * It then passes the text to writeProcessedPage, which copies plain text through and replaces each
 * SERVLET...</SERVLET> block with the output of the servlet that block names. That replacement
 * runs through processServletTag, getAttributeValue and includeServlet, which dispatches through
 * the servlet context. The request, response and writer are held in instance fields only while one
 * doGet runs, and the SingleThreadModel marker keeps each instance to one request at a time.
 */
package com.borland.jbuilder.webserverglue.shtml;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.util.Vector;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.SingleThreadModel;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This simple servlet implements the basic "server side include" processing of shtml
 * files.
 * This servlet simply parses and handles SERVLET tags - nothing more.
 * It supports the CODE, CODEBASE, NAME and VALUE attributes.
 * Unknown attributes and those that are not supported are simply ignored.
 *
 * The docBase init parameter points to the web page source directory.
 */
public class ShtmlLoader extends HttpServlet implements SingleThreadModel
{
  private static final String SERVLET_END_TAG = "</SERVLET>";
  private static final String SERVLET_START_TAG = "<SERVLET";

  private static final String CHARSET_ATTR = "CHARSET";

  private static final String CONTENT_ATTR = "CONTENT";
  private static final String CONTENT_TYPE_ATTR = "CONTENT-TYPE";
  private static final String HTTP_EQUIV_ATTR = "HTTP-EQUIV";

  private static final String META_START_TAG = "<META";
  private static final String TEXT_HTML_TYPE = "text/html";

  /**
   * Set by doGet and cleared at its end; includeServlet and writeProcessedPage print and dispatch
   * through these, so they only work inside a doGet call.
   */
  private PrintWriter writer;
  private HttpServletResponse response;
  private HttpServletRequest request;
  /**
   * Document root with '/' separators, taken from the docBase init parameter; when it is empty,
   * isInsideDocBase uses the filesystem root as the base.
   */
  private String docBase;
  protected boolean _bEcho;

  /**
   * @param  attribute  the attribute we are trying to match/parse.
   * @param  tag        the string (SERVLET) tag that contains the attribute we want.
   * @return            an empty string if the attribute was not found, otherwise the value
   *                    of the attribute without quotes.
   */
  private String getAttributeValue(String attribute, String tag)
  {
    // attribute names are matched case insensitively.
    String localTag = tag.toUpperCase();
    int length = attribute.length();

    // Matching runs on the upper-cased tag, so the attribute argument must already be upper case;
    // a match at index 0 is kept without the longer-name check below.
    int startIndex = localTag.indexOf(attribute);
    int endIndex = startIndex + length;

    // skip matches that are only the start of a longer name, such as CODE in CODEBASE.
    while ((startIndex > 0) && (endIndex < localTag.length())
        && Character.isLetterOrDigit(localTag.charAt(endIndex)))
    {
      startIndex = localTag.indexOf(attribute, startIndex + 1);
      endIndex = startIndex + length;
    }

    String result = "";
    if (startIndex != -1)
    {
      // Maintain original case of value.
      tag = tag.substring(startIndex);

      int tagLength = tag.length();
      int index = length;

      // Example: in <SERVLET CODEBASE="/x/" CODE=Foo with attribute CODE, the hit inside CODEBASE
      // is followed by B and skipped, the next hit is CODE=, the scan steps past '=' and spaces,
      // and the unquoted value ends at the string's end, giving Foo.
      while ((index < tagLength) && (tag.charAt(index) != '='))
        index++;
      if (index < tagLength)
        index++;
      while ((index < tagLength) && (tag.charAt(index) == ' '))
        index++;

      // With no '=' after the name the index has already reached the end, so an empty string is
      // returned.
      if (index < tagLength)
      {
        char endChar = ' ';
        // find which character ends the attribute value, default is the first space.
        if (tag.charAt(index) == '\"')
        {
          endChar = '\"';
          index++;
        }
        // if we cant find the ending char, then it must be the end of the string.
        result = tag.substring(index);
        // a carriage return before the ending char also ends the value.
        index = result.indexOf(endChar);
        // A '\r' ends the value only when the end char is also present and comes later; when the
        // end char is missing, index is -1, the '\r' test cannot pass, and the value runs to the
        // end of the tag.
        int crIndex = result.indexOf('\r');
        if ( (crIndex != -1) && (crIndex < index) )
          index = crIndex;
        if (index != -1)
          result = result.substring(0, index);
      }
    }
    return result;
  }

  /**
   * Builds the dispatch path as codebase, class and query; for example, codebase "" with class
   * "Foo.class" and parameters "a=1&b=2" gives /servlet/Foo?a=1&b=2.
   */
  private void includeServlet(String servletClass, String codebase, String parameters)
      throws ServletException, IOException
  {
    RequestDispatcher dispatcher = null;

    String localCodebase = codebase.trim();
    if (localCodebase.length() == 0)
    {
      localCodebase = "/servlet/";
    } else if (!localCodebase.endsWith("/"))
    {
      localCodebase += "/";
    }

    // The suffix test ignores case, and 6 is the length of ".class".
    if (servletClass.toLowerCase().endsWith(".class"))
      servletClass = servletClass.substring(0, servletClass.length() - 6);

    if ( parameters.length() != 0 )
      servletClass = servletClass + "?" + parameters;

    // A codebase that does not start with '/' never gets a dispatcher, so it always ends in the
    // error message, with the bad-form note appended.
    if (localCodebase.startsWith("/"))
    {
      // getRequestDispatcher takes a context-relative path and can return null, which also leads
      // to the error message below.
      dispatcher = getServletContext().getRequestDispatcher(localCodebase + servletClass);
    }

    if (dispatcher == null)
    {
      writer.print( "<h4>" );
      writer.print( ShtmlStrings.getString(ShtmlStrings.COULD_NOT_LOAD_SERVLET) );
      writer.print( servletClass );
      writer.print( ShtmlStrings.getString(ShtmlStrings.FROM_CODEBASE) );
      writer.print( localCodebase );
      writer.print( "</em>" );
      if (!localCodebase.startsWith("/"))
        writer.print( ShtmlStrings.getString(ShtmlStrings.CODEBASE_BAD_FORM));
      writer.print( "</h4>" );
    }
    else
    {
      // The included servlet writes into this response, between the page text already printed and
      // whatever follows the tag.
      dispatcher.include(request, response);
    }
  }

  /**
   * Reads CODE and CODEBASE from the opening tag, collects NAME/VALUE pairs from each PARAM tag in
   * the block, joins them into a query string and includes the servlet.
   */
  private void processServletTag(String servletTag) throws ServletException, IOException
  {
    Vector names = new Vector();
    Vector values = new Vector();

    int openIndex;
    int closeIndex;
    String code = "";
    String codebase = "";

    openIndex = servletTag.indexOf("<");
    // The block always ends with </SERVLET>, so a '>' exists and closeIndex is never -1 here.
    closeIndex = servletTag.indexOf(">", 0);

    // note upper case here, getAttributeValue() handles comparing case insensitively
    String uppercaseTag = servletTag.toUpperCase();
    if (uppercaseTag.indexOf("CODEBASE") != -1)
      codebase = getAttributeValue("CODEBASE", servletTag.substring(0, closeIndex));
    // This test also passes when only CODEBASE is present; getAttributeValue then skips the prefix
    // inside CODEBASE and returns an empty string.
    if (uppercaseTag.indexOf("CODE") != -1)
      code = getAttributeValue("CODE", servletTag.substring(0, closeIndex));

    // The '<' and '>' positions advance one each per pass; for <SERVLET CODE=A><PARAM NAME=x
    // VALUE=1></SERVLET> the passes see the SERVLET tag, then the PARAM tag (giving x and 1), then
    // the end tag, so parameters become x=1.
    while (openIndex > -1 && closeIndex > -1 && openIndex < closeIndex)
    {
      String paramTag = servletTag.substring(openIndex, closeIndex );
      uppercaseTag = paramTag.toUpperCase();
      if (uppercaseTag.indexOf("PARAM") != -1)
      {
        names.add(getAttributeValue("NAME", paramTag));
        values.add(getAttributeValue("VALUE", paramTag));
      }
      openIndex = servletTag.indexOf("<", openIndex + 1);
      closeIndex = servletTag.indexOf(">", closeIndex + 1);
    }

    // build the parameters string
    String parameters = "";
    // Names and values are joined exactly as written in the page, with no URL encoding.
    for (int i = 0; i != names.size(); i++)
    {
      if (i != 0)
        parameters += "&";
      parameters += names.elementAt(i);
      if (values.elementAt(i) != null)
        parameters += "=" + values.elementAt(i);
    }

    // Any failure in the include is printed to the console and not rethrown, so the rest of the
    // page is still written.
    try
    {
      includeServlet(code, codebase, parameters);
    } catch (Exception t)
    {
      t.printStackTrace();
    }
  }

  private void writeProcessedPage(String page) throws ServletException, IOException
  {
    // SERVLET tags are searched case insensitively.
    String uppercasePage = page.toUpperCase();

    int startIndex = 0;
    int endIndex;

    int tagIndex = uppercasePage.indexOf(SERVLET_START_TAG, startIndex);

    while (tagIndex >= 0)
    {
      // Without an end tag, indexOf gives -1 and endIndex becomes 9; when the start tag lies past
      // index 9 the check below stops the loop and the remaining text, tag included, is printed
      // unchanged.
      endIndex = uppercasePage.indexOf(SERVLET_END_TAG, tagIndex)
                 + SERVLET_END_TAG.length();
      if (endIndex < tagIndex)
        break;
      // output text up to the beginning of the servlet tag.
      writer.print( page.substring(startIndex, tagIndex) );
      // write the servlet output (or descriptive message on error).
      processServletTag( page.substring(tagIndex, endIndex) );
      // Scanning resumes after </SERVLET>, so text inside a block is never searched for another
      // start tag.
      startIndex = endIndex;
      tagIndex = uppercasePage.indexOf(SERVLET_START_TAG, startIndex);
    }
    // also this should handle malformed servlet tags.
    writer.print( page.substring(startIndex) );
  }

/**
 * @return the Content-Type value if any specified, otherwise NULL
 */
  private static String getMetaContentType(String page)
  {
    // META tags are searched case insensitively.
    String uppercasePage = page.toUpperCase();

    int startIndex = uppercasePage.indexOf(META_START_TAG);

    while (startIndex >= 0)
    {
      int endIndex = uppercasePage.indexOf('>', startIndex);

      startIndex += META_START_TAG.length();

      // Holds only when a '>' was found after the tag start.
      if(endIndex > startIndex - META_START_TAG.length())
      {
        // metaTag runs from just after <META through '>', e.g. HTTP-EQUIV="Content-Type"
        // CONTENT="text/html; charset=UTF-8">.
        String metaTag = page.substring(startIndex, endIndex + 1);
        String uppercaseMeta = metaTag.toUpperCase();

        // HTTP-EQUIV must come before CONTENT-TYPE; when both are absent, both indexes are -1 and
        // the test fails.
        if(uppercaseMeta.indexOf(HTTP_EQUIV_ATTR) < uppercaseMeta.indexOf(CONTENT_TYPE_ATTR))
        {
          // In the example the first CONTENT hit is inside the value Content-Type; the next '=' is
          // CONTENT's own, and the following pair of double quotes yields text/html;
          // charset=UTF-8, so only double-quoted values are found.
          int index = uppercaseMeta.indexOf(CONTENT_ATTR);

          if(index > 0)
          {
            index = uppercaseMeta.indexOf('=', index);

            if(index > 0)
            {
              int startPos = metaTag.indexOf('"', index + 1);

              if(startPos > 0)
              {
                int endPos = metaTag.indexOf('"', startPos + 1);

                if(endPos > startPos)
                {
                  return metaTag.substring(startPos + 1, endPos);
                }
              }
            }
          }
        }
      }
      // Searching from just past the current <META moves on to the next META tag, so the first
      // qualifying one wins.
      startIndex = uppercasePage.indexOf(META_START_TAG, startIndex);
    }
    return null;
  }

// ********************   Servlet handler routines


  public void doGet(HttpServletRequest request, HttpServletResponse response)
      throws ServletException, IOException
  {
    this.request = request;
    this.response = response;

    String fileName = request.getServletPath();
    // Called before any file lookup, so subclasses see every request, including those for missing
    // files.
    echo(request);
    // A path such as /pages/a.shtml becomes \pages\a.shtml where the separator is '\', and it
    // always gets a leading separator before being appended to docBase.
    if( File.separatorChar != '/' )
      fileName = fileName.replace( '/', '\\' );
    if( ! fileName.startsWith(File.separator) )
      fileName = File.separator + fileName;


    byte[] buffer = null;

    File file = new File( docBase + fileName );
    // isInsideDocBase compares canonical paths, so a path that climbs out of docBase through .. is
    // treated like a missing file.
    if (file != null && file.exists() && isInsideDocBase(file))
    {
      try
      {
        BufferedInputStream reader = new BufferedInputStream( new FileInputStream(file) );
        // Sized to the whole file, capped at Integer.MAX_VALUE because array lengths are ints.
        buffer = new byte[(int)Math.min(file.length(), Integer.MAX_VALUE)];
        reader.read(buffer);
        reader.close();
      } catch (IOException iox)
      {
        System.out.println( ShtmlStrings.getString(ShtmlStrings.ERROR_READING) + docBase + fileName );
      }
    }

    // Reached when the file is missing, lies outside docBase or could not be opened; the name is
    // HTML-escaped before being echoed.
    if (buffer == null)
    {
      writer = response.getWriter();
      response.setContentType(TEXT_HTML_TYPE);

      writer.print( "<h4>" );
      writer.print( ShtmlStrings.getString(ShtmlStrings.FILE_NOT_FOUND) );
      writer.print( fileName.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;") );
      writer.print( "</h4>" );
    }
    else
    {
      // This decoding is only used to look for a META Content-Type; when one names a charset, the
      // bytes are decoded again below.
      String page = new String(buffer);          // decoded with the platform default charset
      String mimeType = getMetaContentType(page);

      // set the CharSet
      if (mimeType == null)
        response.setContentType(TEXT_HTML_TYPE);  // defaults charset
      else
      {
        response.setContentType(mimeType);
        // After setContentType("text/html; charset=UTF-8"), getCharacterEncoding reports UTF-8,
        // and the raw bytes are re-decoded with it.
        String charset = response.getCharacterEncoding();       // save the charset
        if(charset != null)
        {
          // convert the bytes to the result charset
          BufferedReader reader = new BufferedReader(
            new InputStreamReader(new ByteArrayInputStream(buffer), charset));

          char[] charBuffer = new char[buffer.length];
          int nChars = reader.read(charBuffer);
          reader.close();
          page = String.valueOf(charBuffer, 0, nChars);
        }
      }
      // The writer is fetched only after the content type is set, so it encodes with that charset.
      writer = response.getWriter();
      writeProcessedPage(page);
    }

    // Dropping these references keeps the instance from holding on to a finished request.
    writer = null;
    this.request = null;
    this.response = null;
  }

  /**
   * The separator added to base keeps /web from matching /webx, and the equality test accepts
   * docBase itself; e.g. docBase /web with request /../etc/x resolves to /etc/x and fails.
   */
  private boolean isInsideDocBase(File file) throws IOException
  {
    String base = new File(docBase.length() == 0 ? File.separator : docBase).getCanonicalPath();
    String path = file.getCanonicalPath();
    if (!base.endsWith(File.separator))
      base += File.separator;
    return path.startsWith(base) || (path + File.separator).equals(base);
  }

  /**
   * docBase is required: replace is called on the parameter directly, so init throws a
   * NullPointerException when it is absent.
   */
  public void init(ServletConfig config) throws ServletException
  {
    super.init(config);
    // OS independent internal path representation
    docBase = getInitParameter("docBase").replace(File.separatorChar, '/');
  }

  // Hook for subclasses that log incoming requests.
  protected void echo(HttpServletRequest request)
  {
  }

}
