/*
 * Starts one embedded Tomcat on a free port with two contexts that share a temporary pages folder,
 * then drives ShtmlLoader and JspLoader, and their Echo subclasses, over real HTTP. startTomcat
 * runs once before any test: it writes the pages, registers each context's servlets and starts the
 * server. stopTomcat shuts the server down after all tests. The echo tests swap System.out to
 * capture what the server prints while it answers.
 */
package com.borland.jbuilder.webserverglue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.catalina.Context;
import org.apache.catalina.Wrapper;
import org.apache.catalina.startup.Tomcat;
import org.apache.jasper.servlet.JasperInitializer;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.borland.jbuilder.webserverglue.shtml.ShtmlLoader;
import com.borland.jbuilder.webserverglue.shtml.ShtmlLoaderEcho;
import com.borland.jbuilder.webserverglue.tomcat.jsp.JasperSunJavaCompiler;
import com.borland.jbuilder.webserverglue.tomcat.jsp.JspLoader;
import com.borland.jbuilder.webserverglue.tomcat.jsp.JspLoaderEcho;

/**
 * The servlets in an embedded Tomcat, mapped as the example web app's web.xml maps them:
 * context "" with ShtmlLoader and JspLoader, context "/echo" with the Echo classes.
 */
public class WebAppTest
{
  /**
   * As a ClassRule the folder exists before startTomcat and is deleted after stopTomcat, so the
   * pages and Tomcat's base dir last for the whole class.
   */
  @ClassRule
  public static TemporaryFolder folder = new TemporaryFolder();

  private static Tomcat tomcat;
  private static File pages;

  @BeforeClass
  public static void startTomcat() throws Exception
  {
    pages = folder.newFolder("pages");
    write("hello.jsp", "Hello, <%= request.getParameter(\"name\") %>!");
    write("broken.jsp", "<%= undefinedVariable %>");
    // page.shtml mixes an ISO-8859-1 é, a META charset and a SERVLET tag that includes hello.jsp
    // with name=one, so one request checks the charset, the inclusion and parameter passing.
    write("page.shtml", "<META http-equiv=\"Content-Type\" content=\"text/html; charset=ISO-8859-1\">"
        + "caf\u00e9 <SERVLET CODE=\"hello.jsp\" CODEBASE=\"/\"><PARAM NAME=\"name\" VALUE=\"one\"></SERVLET> end");
    // Three SERVLET tag forms: lowercase and unquoted with a .class suffix, CODEBASE before CODE
    // across a line break, and a codebase without a leading slash that must fail.
    write("tags.shtml", "[<servlet code=Hello.class><param name=name value=two></servlet>]\n"
        + "[<SERVLET CODEBASE=/servlet CODE=\"Hello\">\n<PARAM NAME=\"name\" VALUE=\"three\"></SERVLET>]\n"
        + "[<SERVLET CODE=Hello CODEBASE=servlet></SERVLET>]");

    tomcat = new Tomcat();
    tomcat.setBaseDir(folder.newFolder("tomcat").getPath());
    // Port 0 lets the system pick a free port; get reads the port actually bound.
    tomcat.setPort(0);
    // In embedded Tomcat 9, getConnector creates the default connector; without it the server
    // would listen on no port.
    tomcat.getConnector();
    addApp("", ShtmlLoader.class, JspLoader.class);
    addApp("/echo", ShtmlLoaderEcho.class, JspLoaderEcho.class);
    tomcat.start();
  }

  private static void write(String name, String text) throws Exception
  {
    // Written as ISO-8859-1, so é is the single byte the META charset declares and get decodes.
    Files.write(new File(pages, name).toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
  }

  private static void addApp(String path, Class<?> shtml, Class<?> jsp)
  {
    Context context = tomcat.addContext(path, pages.getPath());
    // JasperInitializer sets up what Tomcat's Jasper needs in each context before any JSP servlet
    // starts.
    context.addServletContainerInitializer(new JasperInitializer(), null);
    // docBase tells the SHTML servlet to read pages from the same folder the context serves.
    Tomcat.addServlet(context, "shtml", shtml.getName()).addInitParameter("docBase", pages.getPath());
    context.addServletMappingDecoded("*.shtml", "shtml");
    // Two JSP servlets of the same class: jsp serves any .jsp path, while Hello is pinned to
    // /hello.jsp by jspFile and mapped to /servlet/Hello for the SERVLET tags.
    for (String name : new String[] {"jsp", "Hello"})
    {
      Wrapper wrapper = Tomcat.addServlet(context, name, jsp.getName());
      // Both servlets compile through JasperSunJavaCompiler, which this init-param selects.
      wrapper.addInitParameter("jspCompilerPlugin", JasperSunJavaCompiler.class.getName());
      if (name.equals("Hello"))
        wrapper.addInitParameter("jspFile", "/hello.jsp");
    }
    context.addServletMappingDecoded("*.jsp", "jsp");
    context.addServletMappingDecoded("/servlet/Hello", "Hello");
  }

  @AfterClass
  public static void stopTomcat() throws Exception
  {
    tomcat.stop();
    tomcat.destroy();
  }

  private static HttpResponse<String> get(String path) throws Exception
  {
    URI uri = URI.create("http://localhost:" + tomcat.getConnector().getLocalPort() + path);
    return HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).build(),
        HttpResponse.BodyHandlers.ofString(StandardCharsets.ISO_8859_1));
  }

  /** What the server prints on its console while it answers path. */
  private static String console(String path, String answer) throws Exception
  {
    PrintStream out = System.out;
    ByteArrayOutputStream console = new ByteArrayOutputStream();
    System.setOut(new PrintStream(console, true));
    try
    {
      // The answer is checked while output is still captured; finally restores System.out even if
      // the request or the assertion fails.
      assertTrue(get(path).body().contains(answer));
    } finally
    {
      System.setOut(out);
    }
    return console.toString();
  }

  @Test
  public void shtmlPageIncludesTheServletItNames() throws Exception
  {
    assertTrue(get("/page.shtml").body().endsWith("caf\u00e9 Hello, one! end"));
    assertEquals("<h4>File Not Found: /missing.shtml</h4>", get("/missing.shtml").body());
    // Expects the decoded path <b>a&b to be HTML-escaped in the error page.
    assertEquals("<h4>File Not Found: /&lt;b&gt;a&amp;b.shtml</h4>", get("/%3Cb%3Ea&b.shtml").body());
  }

  @Test
  public void metaContentTypeSetsTheAnswersTypeAndCharset() throws Exception
  {
    HttpResponse<String> response = get("/page.shtml");
    assertEquals("text/html;charset=ISO-8859-1", response.headers().firstValue("Content-Type").get());
    assertTrue(response.body().contains("caf\u00e9 "));
  }

  @Test
  public void servletTagAttributes() throws Exception
  {
    // Expects tags one and two to reach /servlet/Hello, and tag three to be replaced by the
    // codebase error.
    assertEquals("[Hello, two!]\n[Hello, three!]\n[<h4>Could not load servlet <em>Hello</em> from codebase "
        + "<em>servlet/</em>. Codebase must be a path starting with /</h4>]", get("/tags.shtml").body());
  }

  @Test
  public void shtmlEchoPrintsTheRequestAndItsParameters() throws Exception
  {
    String console = console("/echo/page.shtml?a=1&b=2", "Hello, one!");
    assertTrue(console, console.startsWith("HTTP:GET /echo/page.shtml?a=1&b=2  "));
    assertTrue(console, console.contains("a=1\n") && console.contains("b=2\n"));
  }

  @Test
  public void jspPageIsServedThroughThePlugin() throws Exception
  {
    assertEquals("Hello, Bob!", get("/hello.jsp?name=Bob").body());
  }

  @Test
  public void jspEchoPrintsTheRequestAndServesThePage() throws Exception
  {
    String console = console("/echo/hello.jsp?name=Eve", "Hello, Eve!");
    assertTrue(console, console.contains("HTTP:GET /echo/hello.jsp?name=Eve  "));
    assertTrue(console, console.contains("name=Eve\n"));
  }

  @Test
  public void jspJavaErrorAnswersTheCompilersMessage() throws Exception
  {
    HttpResponse<String> response = get("/broken.jsp");
    // A Java compile error in a page comes back as a 500 whose body carries javac's own message.
    assertEquals(500, response.statusCode());
    assertTrue(response.body().contains("cannot find symbol"));
  }
}
