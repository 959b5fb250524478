/*
 * Tests the JBoss Launcher by starting MockApp through it and watching what the application prints
 * to System.err, which setUp redirects into a buffer and tearDown restores. One test uses the
 * static main entry point, one drives a registered MBean through ServiceController's create, start
 * and stop followed by a direct launch, and one checks the errors that launch and setApplication
 * raise. waitFor polls the buffer because the text may arrive after the call that started the
 * application has returned.
 */
package icecube.tools.jboss.test;

import icecube.icebucket.util.AsyncShutdownThread;
import icecube.tools.jboss.Launcher;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.lang.management.ManagementFactory;

import javax.management.Attribute;
import javax.management.MBeanServer;
import javax.management.ObjectName;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import org.jboss.system.ServiceController;

/**
 * Runs the Launcher as a JBoss service, driven by JBoss's ServiceController.
 */
public class LauncherTest
  extends TestCase
{
  private static final String MOCK_APP = "icecube.tools.jboss.test.MockApp";

  /**
   * Written by the application's output and read by the test thread; each test gets a new buffer
   * because JUnit creates a new instance for each test method.
   */
  private final ByteArrayOutputStream output = new ByteArrayOutputStream();
  private PrintStream console;
  private final Launcher launcher = new Launcher();

  public LauncherTest(final String name)
  {
    super(name);
  }

  protected void setUp() throws Exception
  {
    super.setUp();
    console = System.err;
    // Autoflush pushes each println into the buffer at once, so waitFor can see it.
    System.setErr(new PrintStream(output, true));
  }

  protected void tearDown() throws Exception
  {
    // Stops whatever this test launched before System.err is restored.
    launcher.shutdown();
    System.setErr(console);
    super.tearDown();
  }

  private void waitFor(final String text) throws InterruptedException
  {
    // Up to 100 sleeps of 100 ms each, about ten seconds in all, after which the assertion reports
    // the whole buffer.
    for (int i = 0; 100 != i && !output.toString().contains(text); i++)
      Thread.sleep(100);
    assertTrue(output.toString(), output.toString().contains(text));
  }

  public void testMain() throws Exception
  {
    // The command line is one string in which single quotes keep "b c" together, so the arguments
    // count from 0 as alpha, 42, b c, -v and /a/b.
    Launcher.main(new String[] { MOCK_APP, "alpha 42 'b c' -v /a/b" });
    waitFor("Hello World.");
    assertTrue(output.toString().contains("Arg number 2 is: b c"));
    assertTrue(output.toString().contains("Arg number 3 is: -v"));
    assertTrue(output.toString().contains("Arg number 4 is: /a/b"));
    // main returns no handle, so the application's thread is found by its type; shutdownAndWait
    // interrupts and joins it, so the farewell is printed before the check.
    for (final Thread thread : Thread.getAllStackTraces().keySet())
      if (thread instanceof AsyncShutdownThread)
        ((AsyncShutdownThread) thread).shutdownAndWait();
    assertTrue(output.toString().contains("Goodbye cruel world."));
  }

  public void testServiceLifecycle() throws Exception
  {
    final MBeanServer server = ManagementFactory.getPlatformMBeanServer();
    final ObjectName controllerName =
      new ObjectName("jboss.system:service=ServiceController");
    final ObjectName name = new ObjectName("icecube.tools:service=Launcher");
    final ServiceController controller = new ServiceController();

    // Both names live in the JVM-wide platform server, so the finally block must unregister them
    // or a later registration under the same names would fail.
    server.registerMBean(controller, controllerName);
    server.registerMBean(launcher, name);
    try {
      server.setAttribute(name, new Attribute("Application", MOCK_APP));
      server.setAttribute(name, new Attribute("CommandLine", "alpha 42 'b c'"));
      server.setAttribute(name, new Attribute("Conforming", Boolean.TRUE));
      server.setAttribute(name, new Attribute("LaunchedAtStart", Boolean.TRUE));
      controller.create(name);
      controller.start(name);
      waitFor("Hello World.");
      assertTrue(output.toString().contains("Arg number 1 is: 42"));
      assertTrue(output.toString().contains("Arg number 2 is: b c"));

      controller.stop(name);
      assertTrue(output.toString().contains("Goodbye cruel world."));

      // Clearing the buffer lets waitFor see only the greeting from the relaunch, not the one from
      // the first run.
      output.reset();
      server.invoke(name, "launch", null, null);
      waitFor("Hello World.");
    } finally {
      server.unregisterMBean(name);
      server.unregisterMBean(controllerName);
    }
  }

  public void testErrors() throws Exception
  {
    launcher.setApplication("icecube.tools.jboss.test.NoSuchApp");
    try {
      launcher.launch();
      fail("launched an application that is no class");
    } catch (ClassNotFoundException cnfe) {
      //  Success
    }

    launcher.setApplication(MOCK_APP);
    launcher.setCommandLine("");
    launcher.setConforming(true);
    // The empty command line launches with no arguments; while this run lasts, a second launch and
    // a change of application must both be refused.
    launcher.launch();
    try {
      launcher.launch();
      fail("launched the application twice");
    } catch (IllegalStateException ise) {
      //  Success
    }
    try {
      launcher.setApplication(MOCK_APP);
      fail("changed the application while it runs");
    } catch (IllegalStateException ise) {
      //  Success
    }
  }

  public static Test suite()
  {
    return new TestSuite(LauncherTest.class);
  }

  public static void main(final String[] args)
  {
    TestRunner.run(suite());
  }
}
