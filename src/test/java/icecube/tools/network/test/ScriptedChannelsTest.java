/*
 * Runs ScriptedChannels against script files from the classpath over NIO pipes. Each test opens a
 * pipe, makes its source non-blocking and builds a new ScriptedChannels on that source and a sink.
 * tearDown clears the object between tests. Two tests loop the sink back into the same pipe and
 * fail on any IOException. testClosedChannel closes the writing end first and expects
 * executeScript to report it.
 */
package icecube.tools.network.test;

import icecube.tools.network.ScriptedChannels;

import java.io.IOException;
import java.net.URL;
import java.nio.channels.Pipe;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

/**
 * Test the operation of the <code>ScriptedChannels</code> class.
 */
public class ScriptedChannelsTest
  extends TestCase
{
  private ScriptedChannels testObject;
  private IOException closedError;

  public ScriptedChannelsTest(final String name)
  {
    super(name);
  }

  /**
   * Looks the script up as a class loader resource. If the resource is missing, getResource
   * returns null and toString throws NullPointerException.
   */
  private String getScriptURL(final String script)
  {
    final URL url = getClass().getClassLoader().getResource(script);

    return url.toString();
  }

  protected void tearDown() throws Exception
  {
    this.testObject = null;

    super.tearDown();
  }

  public void testFlushing()
  {
    try {
      final Pipe pipe = Pipe.open();
      final Pipe.SourceChannel source = pipe.source();

      source.configureBlocking(false);

      // The sink belongs to the same pipe, so anything the script writes can be read back from the
      // source.
      this.testObject = new ScriptedChannels(new String[0], source, pipe.sink());

      testObject.executeScript
        (ScriptedChannels.openScriptReader(getScriptURL("testFlushing.exp")));
    } catch (IOException ioe) {
      fail("IOException thrown\n" + ioe.toString());
    }
  }

  public void testClosedChannel() throws Exception
  {
    final Pipe pipe = Pipe.open();
    final Pipe.SourceChannel source = pipe.source();

    source.configureBlocking(false);
    // Closing the only writer makes the source reach end of stream. The sink handed to
    // ScriptedChannels comes from a second, unrelated pipe.
    pipe.sink().close();
    this.testObject = new ScriptedChannels(new String[0], source, Pipe.open().sink());
    final Thread script = new Thread() {
        public void run()
        {
          try {
            testObject.executeScript
              (ScriptedChannels.openScriptReader(getScriptURL("testFlushing.exp")));
          } catch (IOException ioe) {
            closedError = ioe;
          }
        }
      };
    // As a daemon thread, a script that never ends cannot keep the JVM alive. join returns after
    // at most 5000 ms, so the assertion still runs.
    script.setDaemon(true);
    script.start();
    script.join(5000);
    assertNotNull("no end of the channel seen", closedError);
  }

  public void testSingleLine() {
    try {
      final Pipe pipe = Pipe.open();
      final Pipe.SourceChannel source = pipe.source();

      source.configureBlocking(false);

      this.testObject = new ScriptedChannels(new String[0], source, pipe.sink());

      testObject.executeScript
        (ScriptedChannels.openScriptReader(getScriptURL("singleLine.exp")));
    } catch (IOException ioe) {
      fail("IOException thrown\n" + ioe.toString());
    }
  }

  public static Test suite()
  {
    return new TestSuite(ScriptedChannelsTest.class);
  }

  public static void main (final String[] args)
  {
    TestRunner.run(suite());
  }
}
