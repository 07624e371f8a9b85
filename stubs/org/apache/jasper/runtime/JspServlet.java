/*
 * Stand-in for the JSP servlet of the Tomcat 3 line's Jasper, which no registry serves.
 * It hands each page on to Tomcat 9's Jasper. When the init-param jspCompilerPlugin
 * names a JavaCompiler plug-in, Jasper is told to compile through PluginCompiler,
 * which compiles each page's generated Java source with that plug-in.
 */
package org.apache.jasper.runtime;

import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.ServletException;

public class JspServlet extends org.apache.jasper.servlet.JspServlet
{
  private static final String COMPILER_CLASS_NAME = "compilerClassName";

  public void init(final ServletConfig config) throws ServletException
  {
    if (config.getInitParameter(PluginCompiler.PLUGIN_PARAM) == null)
    {
      super.init(config);
      return;
    }
    super.init(new ServletConfig()
    {
      public String getServletName()
      {
        return config.getServletName();
      }

      public ServletContext getServletContext()
      {
        return config.getServletContext();
      }

      public String getInitParameter(String name)
      {
        return COMPILER_CLASS_NAME.equals(name) ? PluginCompiler.class.getName()
            : config.getInitParameter(name);
      }

      public Enumeration<String> getInitParameterNames()
      {
        List<String> names = Collections.list(config.getInitParameterNames());
        names.add(COMPILER_CLASS_NAME);
        return Collections.enumeration(names);
      }
    });
  }
}
