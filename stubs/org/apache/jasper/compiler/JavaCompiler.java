/*
 * Stand-in for the compiler plug-in interface of the Tomcat 3 line's Jasper, which no
 * registry serves. Only the members that the project calls; PluginCompiler (beside
 * the JspServlet stand-in) drives an implementation of it for Tomcat 9's Jasper.
 */
package org.apache.jasper.compiler;

import java.io.OutputStream;

public interface JavaCompiler
{
  void setCompilerPath(String compilerPath);

  void setEncoding(String encoding);

  void setClasspath(String classpath);

  void setOutputDir(String outdir);

  void setMsgOutput(OutputStream out);

  boolean compile(String source);
}
