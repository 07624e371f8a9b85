/*
 * Stand-in for the JDK 1.x compiler class sun.tools.javac.Main, which current JDKs
 * dropped. It hands the same arguments to the JDK's own compiler (javax.tools).
 */
package sun.tools.javac;

import java.io.OutputStream;

import javax.tools.ToolProvider;

public class Main
{
  private final OutputStream out;

  public Main(OutputStream out, String program)
  {
    this.out = out;
  }

  /** Compiles with the given command line arguments; true on success. */
  public boolean compile(String[] argv)
  {
    return ToolProvider.getSystemJavaCompiler().run(null, out, out, argv) == 0;
  }
}
