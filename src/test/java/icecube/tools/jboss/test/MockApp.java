package icecube.tools.jboss.test;

import icecube.icebucket.logging.LoggingConsumer;
import icecube.icebucket.util.test.AsyncShutdownFixture;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A simple app that can be used for testing JBoss modules;
 * prints a message from the main() method, then waits
 * to be shut down.
 */
public class MockApp extends AsyncShutdownFixture
{
  private final Log log;

  public MockApp(final Log log)
  {
    this.log = log;
  }

  protected void run()
  {
    this.log.info("Hello World.");
    // The goodbye message is logged only after this returns, which the class description says
    // happens once the app is shut down.
    super.run();
    this.log.info("Goodbye cruel world.");
  }

  public static void main(final String[] args)
  {
    LoggingConsumer.installDefault();
    final Log log = LogFactory.getLog("icecube.icebucket.jboss.test.MockApp");
    // Logs each argument with its zero-based index; with no arguments nothing is logged.
    for (int i = 0, count = args.length; (count != i); i++)
      log.info("Arg number " + i + " is: " + args[i]);
    final MockApp app = new MockApp(log);

    app.run();
  }
}
