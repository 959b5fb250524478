// Stand-in for LoggingConsumer of IceCube's icebucket library, which no
// registry serves: only what MockApp calls.
package icecube.icebucket.logging;

public class LoggingConsumer
{
    private static final String LOG_PROPERTY = "org.apache.commons.logging.Log";
    private static final String CONSOLE_LOG =
        "org.apache.commons.logging.impl.SimpleLog";

    /**
     * Makes commons-logging print to the console.
     */
    public static void installDefault()
    {
        System.setProperty(LOG_PROPERTY, CONSOLE_LOG);
    }
}
