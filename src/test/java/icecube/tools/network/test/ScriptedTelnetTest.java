/*
 * Starts a telnet server on a free loopback port in a daemon thread, waits until it accepts
 * connections, and then runs three scripts through ScriptedTelnet's main, expecting the last one
 * to fail on a mismatch.
 */
package icecube.tools.network.test;

import icecube.tools.network.ScriptedTelnet;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;
import junit.textui.TestRunner;

import telnet.TelnetServer;

/**
 * Runs <code>ScriptedTelnet</code> against the stand-in telnet server.
 */
public class ScriptedTelnetTest
  extends TestCase
{
  public ScriptedTelnetTest(final String name)
  {
    super(name);
  }

  private String getScriptURL(final String script)
  {
    return getClass().getClassLoader().getResource(script).toString();
  }

  public void testScript() throws Exception
  {
    // Binding port 0 lets the system pick a free port; the probe is closed so that the server can
    // bind the same number.
    final ServerSocket probe = new ServerSocket(0);
    final String port = Integer.toString(probe.getLocalPort());
    final String host = InetAddress.getLoopbackAddress().getHostAddress();

    probe.close();
    final Thread server = new Thread() {
        public void run()
        {
          try {
            TelnetServer.main(new String[] { port });
          } catch (IOException ioe) {
            ioe.printStackTrace();
          }
        }
      };
    // Daemon, because the server accepts connections forever and must not keep the JVM alive.
    server.setDaemon(true);
    server.start();
    // Retries every 100 ms until a connection succeeds, so the scripts never race the server's
    // startup.
    for (boolean listening = false; !listening;) {
      try {
        new Socket(host, Integer.parseInt(port)).close();
        listening = true;
      } catch (IOException ioe) {
        Thread.sleep(100);
      }
    }

    // The resource URLs give the locations of the scripts; the first script gets one extra
    // argument.
    ScriptedTelnet.main(new String[] { getScriptURL("telnet.exp"), host, port, "world" });
    ScriptedTelnet.main(new String[] { getScriptURL("telnetExpects.exp"), host, port });
    try {
      ScriptedTelnet.main(new String[] { getScriptURL("telnetMismatch.exp"), host, port });
      fail("Did not detect a mismatch");
    } catch (IllegalStateException ise) {
      //  Success
    }
  }

  public static Test suite()
  {
    return new TestSuite(ScriptedTelnetTest.class);
  }

  public static void main(final String[] args)
  {
    TestRunner.run(suite());
  }
}
