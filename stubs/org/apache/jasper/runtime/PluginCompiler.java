/*
 * Part of the JspServlet stand-in: Tomcat 9's Jasper creates it, by the init-param
 * compilerClassName, to compile each page's generated Java source through the
 * JavaCompiler plug-in named by the init-param jspCompilerPlugin.
 */
package org.apache.jasper.runtime;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Map;

import org.apache.jasper.EmbeddedServletOptions;
import org.apache.jasper.JasperException;
import org.apache.jasper.compiler.Compiler;
import org.apache.jasper.compiler.JavaCompiler;
import org.apache.jasper.compiler.SmapStratum;

public class PluginCompiler extends Compiler
{
  static final String PLUGIN_PARAM = "jspCompilerPlugin";

  protected void generateClass(Map<String, SmapStratum> smaps) throws Exception
  {
    String pluginName = ((EmbeddedServletOptions) options).getProperty(PLUGIN_PARAM);
    JavaCompiler plugin = (JavaCompiler)
        Class.forName(pluginName).getDeclaredConstructor().newInstance();
    ByteArrayOutputStream messages = new ByteArrayOutputStream();
    plugin.setEncoding(options.getJavaEncoding());
    plugin.setClasspath(ctxt.getClassPath() + File.pathSeparator
        + System.getProperty("java.class.path"));
    plugin.setOutputDir(options.getScratchDir().getAbsolutePath());
    plugin.setMsgOutput(messages);
    if (!plugin.compile(ctxt.getServletJavaFileName()))
      throw new JasperException(messages.toString());
  }
}
