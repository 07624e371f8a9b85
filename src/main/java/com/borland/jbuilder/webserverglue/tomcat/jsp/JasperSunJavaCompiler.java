/*
 * Lets Jasper compile generated JSP sources with the sun.tools.javac compiler. Jasper calls the
 * setters to record the message stream, class directory, classpath and encoding, then compile
 * passes them as javac arguments along with -g and returns the compiler's success flag.
 */
package com.borland.jbuilder.webserverglue.tomcat.jsp;

import java.io.OutputStream;

import org.apache.jasper.compiler.JavaCompiler;

import sun.tools.javac.Main;

/**
 * Implementation of the Jasper JavaCompiler interface.
 * Specific to the sun.tools.javac compiler.
 */

public class JasperSunJavaCompiler implements JavaCompiler
{
  OutputStream out;
  String outputDir;
  String compilerPath;
  String classpath;
  String encoding;

  /*
  * Compile the java source file
  */

  public boolean compile(String fileName)
  {
    // The stored values are passed as they are, so the setters must run before compile;
    // "jsp->javac" is the program name handed to Main.
    return new Main(out, "jsp->javac").compile(new String[]{
      "-g",
      "-encoding", encoding,
      "-classpath", classpath,
      "-d", outputDir,
      fileName});
  }

  /*
  * Set the output stream to display the compilers message output.
  */

  public void setOut(OutputStream out)
  {
    this.out = out;
  }

  /**
   * Same field as setOut, so whichever of the two is called last wins.
   */
  public void setMsgOutput(OutputStream out)
  {
    this.out = out;
  }

  /*
  * Location where jasper wants the classes generated to go.
  */

  public void setOutputDir(String outDir)
  {
    outputDir = outDir;
  }

  /*
  * The classpath used by this compiler.
  */

  public void setClasspath(String cPath)
  {
    classpath = cPath;
  }

  public void setEncoding(String encodingStr)
  {
    encoding = encodingStr;
  }

  /**
   * Stores the compiler path; compile() does not use it.
   */

  public void setCompilerPath(String path)
  {
    compilerPath = path;
  }

}  // JasperSunJavaCompiler
